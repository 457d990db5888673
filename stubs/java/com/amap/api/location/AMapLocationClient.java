// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient). There is
// no positioning here: the location is the one a test sets with setLocation, else the setting
// (system property) "amap.location" = "latitude,longitude[,address,province,city,district]".
// Without either, the listener gets error 12 (no location source). Results arrive on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static AMapLocation testLocation;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    /** Sets where the device is (null: back to the setting). */
    public static synchronized void setLocation(AMapLocation location) {
        testLocation = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        final AMapLocation fix = locate();
        // Each startLocation call posts exactly one fix and then stays silent, whereas the SDK in
        // its default continuous mode keeps reporting fixes until stopLocation is called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation fix = new AMapLocation();
        AMapLocation given;
        synchronized (AMapLocationClient.class) {
            given = testLocation;
        }
        String setting = System.getProperty("amap.location");
        if (given != null) {
            fix = given;
        } else if (setting != null) {
            String[] p = setting.split(",", -1);
            try {
                fix.setLatitude(Double.parseDouble(p[0].trim()));
                fix.setLongitude(Double.parseDouble(p[1].trim()));
                if (option.isNeedAddress()) {
                    fix.setAddress(p.length > 2 ? p[2] : "");
                    fix.setProvince(p.length > 3 ? p[3] : "");
                    fix.setCity(p.length > 4 ? p[4] : "");
                    fix.setDistrict(p.length > 5 ? p[5] : "");
                }
            } catch (RuntimeException e) {
                fix.setErrorCode(12);
                fix.setErrorInfo("bad amap.location setting: " + setting);
                return fix;
            }
        } else {
            fix.setErrorCode(12);
            fix.setErrorInfo("no location source");
            return fix;
        }
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
