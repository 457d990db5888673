/*
 * Drives barcode scanning through a separate camera-decode service reached over Binder.
 * initScanner binds to the service on first use, keeps the proxy in mCameraDecode and sends the
 * scanner settings as a Bundle; later calls reuse the proxy. startScan and stopScan go through
 * that proxy, and resultConvert maps the service's codes to the API codes. A binder death or
 * disconnect clears the proxy, so the next initScanner binds again.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvovan.cameradecode.service.CameraDecode;
import com.dorvovan.cameradecode.service.OnDecodeListener;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.scanner.OnScannerListener;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.scanner.ScannerCfgEntity;

public class ScannerImpl implements Scanner {

    private CameraDecode mCameraDecode;

    /**
     * Bundle keys under which the ScannerCfgEntity settings are sent to the service.
     */
    private static final String IS_USE_FRONT_CCD = "is_use_front_ccd";
    private static final String IS_BLUK_MODE = "is_bluk_mode";
    private static final String INTERVAL = "interval";
    private static final String IS_AUTO_FOCUS = "is_auto_focus";

    /**
     * Codes as returned by the service and matched in resultConvert.
     */
    private static final int SUCCESS = 0;

    private static final int FAIL = -1;

    private static final int PARAM_INVALID = -2;

    private static final int TIMEOUT = -3;

    private static final int DEVICE_BUSY = -4;

    private static final int CANCEL = -5;

    private Context mContext;

    /**
     * The current binding, kept so that binding again can first unbind the previous one.
     */
    private ServiceConnection mConnection;


    ScannerImpl(Context context) {
        LogUtils.debug("ScannerImpl");
        this.mContext = context;
    }

    /**
     * Passes 0, -1, -2 and -3 through unchanged, folds busy (-4) and unknown codes into -1, and
     * maps cancel (-5) to -2001.
     */
    private int resultConvert(int ret) {
        switch (ret) {
            case SUCCESS:
                ret = 0;
                break;

            case FAIL:
                ret = -1;
                break;

            case PARAM_INVALID:
                ret = -2;
                break;

            case TIMEOUT:
                ret = -3;
                break;

            case DEVICE_BUSY:
                ret = -1;
                break;

            case CANCEL:
                ret = -2001;
                break;

            default:
                ret = -1;
                break;
        }
        return ret;
    }

    @Override
    public void initScanner(final ScannerCfgEntity cfgEntity, final OnScannerListener listener) {

        try {
            LogUtils.debug("initScanner");
            // Binding is asynchronous: the listener gets its result only when onServiceConnected
            // runs later, on the main thread.
            if (mCameraDecode == null) {

                Intent intent = new Intent();

                intent.setAction("com.dorvovan.cameradecode.service");

                intent.setPackage("com.dorvovan.cameradecode.service");
                // Clears the proxy when the service process dies, so the next initScanner binds
                // anew instead of calling a dead binder.
                IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        mCameraDecode = null;
                    }
                };

                ServiceConnection conn = new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {

                        try {
                            mCameraDecode = CameraDecode.Stub.asInterface(service);
                            service.linkToDeath(deathRecipient,0);

                            Bundle params = new Bundle();

                            params.putBoolean(IS_USE_FRONT_CCD, cfgEntity.isUsedFrontCcd());
                            params.putBoolean(IS_BLUK_MODE, cfgEntity.isBulkMode());
                            params.putInt(INTERVAL, cfgEntity.getInterval());
                            params.putBoolean(IS_AUTO_FOCUS, cfgEntity.isAutoFocus());

                            // A RemoteException here is reported through onInitResult with -1.
                            mCameraDecode.initScanner(params);
                            listener.onInitResult(0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            listener.onInitResult(-1);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Reports -1 to the listener of the initScanner call that created this
                        // connection.
                        mCameraDecode = null;
                        listener.onInitResult(-1);
                    }
                };

                // Unbinds any earlier connection so that repeated initialisation does not keep
                // several bindings.
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                }
                mConnection = conn;
                mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            } else {
                // Already bound: the new settings are sent at once and the listener is called
                // synchronously.
                Bundle params = new Bundle();

                params.putBoolean(IS_USE_FRONT_CCD, cfgEntity.isUsedFrontCcd());
                params.putBoolean(IS_BLUK_MODE, cfgEntity.isBulkMode());
                params.putInt(INTERVAL, cfgEntity.getInterval());
                params.putBoolean(IS_AUTO_FOCUS, cfgEntity.isAutoFocus());

                mCameraDecode.initScanner(params);
                listener.onInitResult(0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            listener.onInitResult(-1);
        }
    }

    @Override
    public int startScan(final int timeout, final OnScannerListener listener) {

        try {
            LogUtils.debug("startScan");
            // Returns -2 directly for a negative timeout or a missing listener; a timeout of zero
            // is accepted.
            if (timeout < 0 || listener == null) {
                return PARAM_INVALID;
            }

            // Read once into a local, so a binder death that clears the field between the check
            // and the call cannot cause a null dereference.
            CameraDecode cameraDecode = mCameraDecode;
            if (cameraDecode == null) {
                // Not initialised: the listener is told -1, and the same value is returned.
                listener.onScannerResult(-1, null);
                return -1;
            }

            int ret = cameraDecode.startScan(timeout, new OnDecodeListener.Stub() {
                // Called back by the service over Binder, so the listener runs on a Binder thread,
                // not the main thread.
                @Override
                public void onDecodeResult(int status, String result) {
                    listener.onScannerResult(resultConvert(status), result);
                }
            });

            return resultConvert(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A RemoteException from the service returns -1 without calling the listener.
        return -1;
    }

    @Override
    public void stopScan() {
        try {
            // Does nothing when no service is bound.
            if (mCameraDecode == null) {
                return;
            }
            mCameraDecode.stopScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
