/*
 * Performs process-wide startup. It records the screen through ViewSet and publishes this object
 * as the static instance returned by getApp and getInstance. It then reads three integer flags
 * from config.xml to decide which subsystems start, passing each the application context. A debug
 * flag of 0 installs the crash handler, and initDataBase or initServiceManager equal to 1
 * initialise the database manager or service manager. When reading a flag fails, its block falls
 * back to initialising that subsystem anyway.
 */
package com.tormerix.base.application;

import android.app.Application;

import com.tormerix.commu.exception.InitException;
import com.tormerix.commu.tools.XMLmanager;
import com.tormerix.database.DataBaseManager;
import com.tormerix.exception.CrashHandler;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.widgets.ViewSet;

public class BaseApplication
        extends Application {
    /**
     * Assigned in onCreate, so it is null until the platform creates the application.
     */
    private static BaseApplication instance;

    public static BaseApplication getApp() {
        return instance;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        ViewSet.getScreen(this);
        // Assigned after ViewSet.getScreen, so anything reached from that call still sees the
        // previous value, which is null on first start.
        instance = this;
        try {
            if (false) {
                throw (InitException) null;
            }
            LogUtil.i(getClass(), "debug标志为 " + new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "debug"));
            // Only 0 installs the crash handler; 1 or any other value leaves it uninstalled.
            if (new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "debug") == 0) {
                CrashHandler.getInstance().init(getApplicationContext());
            }
        } catch (InitException ex) {
            ex.printStackTrace();
            // A failed flag read installs the crash handler, the same outcome as a flag of 0.
            CrashHandler.getInstance().init(getApplicationContext());
        }
        try {
            if (false) {
                throw (InitException) null;
            }
            LogUtil.i(getClass(), "initDataBase标志为 " + new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "initDataBase"));
            // Only exactly 1 initialises the database; 0 or any other number skips it.
            if (new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "initDataBase") == 1) {
                DataBaseManager.getInstance().init(getApplicationContext());
            }
        } catch (InitException ex) {
            ex.printStackTrace();
            DataBaseManager.getInstance().init(getApplicationContext());
        }
        try {

            LogUtil.i(getClass(), "initServiceManager标志为 " + new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "initServiceManager"));
            if (new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "initServiceManager") == 1) {
                ServiceManager.getInstence().init(getApplicationContext());
            }
        } catch (Exception ex) {
            // fall back to initialising the service manager when the config cannot be read
            ex.printStackTrace();
            // The nested try keeps a second failure of the retry from escaping onCreate; that
            // failure is only printed.
            try {
                ServiceManager.getInstence().init(getApplicationContext());
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }
}
