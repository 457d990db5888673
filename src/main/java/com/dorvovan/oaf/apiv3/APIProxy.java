package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.smartpos.apiv3.DeviceEngineImpl;

/**
 * Entry point of the device API: hands out the one device engine of the process.
 */
public class APIProxy {

    private static DeviceEngine deviceEngine;

    public static synchronized DeviceEngine getDeviceEngine() {
        if (deviceEngine == null) {
            deviceEngine = new DeviceEngineImpl();
        }
        return deviceEngine;
    }
}
