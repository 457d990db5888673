/*
 * Implements Scanner by binding to a separate camera decode service and forwarding settings and
 * scan requests over its AIDL interface. When no service is held, initScanner binds and sends the
 * ScannerCfgEntity values as a Bundle once connected. When a service is held, it only resends
 * those values. Both paths report through onInitResult. startScan reads the service field once and
 * passes the service a callback stub, which maps each result code through convertResult before
 * calling the listener. connection holds the current binding, so a rebind first unbinds the old
 * one.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvovan.cameradecode.aidl.ICameraDecodeService;
import com.dorvovan.cameradecode.aidl.ScanResultCallback;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.scanner.OnScannerListener;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.scanner.ScannerCfgEntity;

/**
 * Drives the camera decode service over AIDL. The field service is null until onServiceConnected
 * runs, and becomes null again after the binder dies or disconnects.
 */
public class CameraDecodeScanner implements Scanner {

    /**
     * binderDied runs on a binder thread and clears this field. volatile makes that write visible
     * to threads that call startScan and stopScan.
     */
    private volatile ICameraDecodeService service;
    private Context context;
    /**
     * The last ServiceConnection passed to bindService, kept so the next bind can unbind it first.
     */
    private ServiceConnection connection;

    CameraDecodeScanner(Context context) {
        LogUtils.debug("ScannerImpl");
        this.context = context;
    }

    /**
     * Service codes 0, -2 and -3 pass through, -5 becomes -2001, and any other value becomes -1.
     * Both the synchronous return and the callback code use this mapping.
     */
    private int convertResult(int status) {
        // Codes with no case here, such as 7 or -4, return this -1.
        int ret = -1;
        switch (status) {
            case 0:
                ret = 0;
                break;
            case -2:
                ret = -2;
                break;
            case -3:
                ret = -3;
                break;
            case -5:
                ret = -2001;
                break;
        }
        return ret;
    }

    @Override
    public void initScanner(final ScannerCfgEntity config, final OnScannerListener listener) {
        try {
            LogUtils.debug("initScanner");
            // service is null before the first bind and again after binderDied or
            // onServiceDisconnected, so either case leads to a new bind.
            if (service == null) {
                Intent intent = new Intent();
                intent.setAction("com.dorvovan.cameradecode.service");
                // bindService rejects implicit service Intents on current Android, so the Intent
                // names the package explicitly.
                intent.setPackage("com.dorvovan.cameradecode.service");
                // Clears the field when the service process dies, so the next initScanner binds
                // again.
                final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        service = null;
                    }
                };
                ServiceConnection serviceConnection = new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            // The parameter named service shadows the field, which is why the
                            // field is qualified here.
                            CameraDecodeScanner.this.service = ICameraDecodeService.Stub.asInterface(service);
                            Bundle bundle = new Bundle();
                            // The else branch builds the same four keys and values. A change to
                            // one list has to be copied to the other.
                            bundle.putBoolean("is_use_front_ccd", config.isUsedFrontCcd());
                            bundle.putBoolean("is_bluk_mode", config.isBulkMode());
                            bundle.putInt("interval", config.getInterval());
                            bundle.putBoolean("is_auto_focus", config.isAutoFocus());

                            CameraDecodeScanner.this.service.setConfig(bundle);
                            // Success is reported before linkToDeath runs. If linkToDeath throws,
                            // the listener receives onInitResult(-1) after it has already received
                            // 0.
                            listener.onInitResult(0);
                            // Here service is the IBinder parameter, so the death recipient is
                            // linked to the raw binder and not to the wrapped interface.
                            service.linkToDeath(deathRecipient, 0);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                            listener.onInitResult(-1);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // This assignment clears the outer field, because this method has no
                        // parameter named service.
                        service = null;
                        // A disconnect is reported to the init listener as -1.
                        listener.onInitResult(-1);
                    }
                };

                // Unbinding the previous connection first stops repeated initScanner calls made
                // while disconnected from leaving several bindings open.
                if (connection != null) {
                    context.unbindService(connection);
                }
                connection = serviceConnection;
                // bindService returns before onServiceConnected runs. initScanner therefore
                // returns with no result yet, and the listener hears later, for example 0 once
                // setConfig succeeds.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_use_front_ccd", config.isUsedFrontCcd());
                bundle.putBoolean("is_bluk_mode", config.isBulkMode());
                bundle.putInt("interval", config.getInterval());
                bundle.putBoolean("is_auto_focus", config.isAutoFocus());

                // On this path the result is delivered synchronously, before initScanner returns.
                service.setConfig(bundle);
                listener.onInitResult(0);
            }
        } catch (RemoteException e) {
            // Only the else branch's setConfig reaches this catch. Exceptions inside
            // onServiceConnected are handled in that method.
            e.printStackTrace();
            listener.onInitResult(-1);
        }
    }

    @Override
    public int startScan(int timeout, final OnScannerListener listener) {
        try {
            LogUtils.debug("startScan");
            // Reading the field once into a local means a binderDied that clears it between the
            // null check and the call cannot cause a NullPointerException.
            final ICameraDecodeService scanService = service;
            // Argument errors return -2 with no callback. A missing service returns -1 and also
            // sends -1 to the listener. For example, a timeout of -1 returns -2.
            if (timeout < 0 || listener == null) {
                return -2;
            } else if (scanService == null) {
                listener.onScannerResult(-1, null);
                return -1;
            } else {
                // The return value is the service's start status mapped by convertResult, so -5
                // becomes -2001. Scan results arrive later through onResult.
                return convertResult(scanService.startScan(timeout, new ScanResultCallback.Stub() {
                    @Override
                    public void onResult(int retcode, String data) throws RemoteException {
                        // onResult is a remote callback that runs on a binder thread, not on the
                        // thread that called startScan.
                        listener.onScannerResult(convertResult(retcode), data);
                    }
                }));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed remote call returns -1 and does not call the listener.
            return -1;
        }
    }

    @Override
    public void stopScan() {
        try {
            // Returns without doing anything when no service is held, such as before initScanner
            // or after the service died.
            if (service == null) {
                return;
            }
            service.stopScan();
        } catch (RemoteException e) {
            // A remote failure is only printed, and the caller gets no sign that the stop did not
            // reach the service.
            e.printStackTrace();
        }
    }
}
