/*
 * Copies each successful AMap location fix into the shared AppData.shopLocInfo record as strings.
 * After the optional coordinate conversion, it compares the new point with the last one saved
 * under the "ip" preference. It then stores in "locChanged" whether the two points are more than
 * 50 apart, and saves the new point for the next fix. Failed fixes are only logged.
 */
package com.brilavo.smartphonepos;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.brilavo.smartphonepos.util.CoordinateConverter;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Referenced classes of package com.brilavo.smartphonepos:
//            AppData

class GpsLocationListener implements AMapLocationListener {
    /**
     * Used only for the application context that logging needs.
     */
    final AppData appData;

    GpsLocationListener(AppData appdata) {
        appData = appdata;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix is dropped without logging; error code 0 means success.
        if(aMapLocation != null)
            if(aMapLocation.getErrorCode() == 0) {
                LatLng latlng1;
                // Locale.US gives a dot decimal separator, which the parseDouble calls below need;
                // for example, 31.2304 becomes "31.230400".
                AppData.shopLocInfo.setLatitude(String.format(Locale.US, "%f", new Object[] {
                    Double.valueOf(aMapLocation.getLatitude())
                }));
                AppData.shopLocInfo.setLontitude(String.format(Locale.US, "%f", new Object[] {
                    Double.valueOf(aMapLocation.getLongitude())
                }));
                AppData.shopLocInfo.setAddr(aMapLocation.getAddress());
                AppData.shopLocInfo.setCounty(aMapLocation.getDistrict());
                AppData.shopLocInfo.setProvince(aMapLocation.getProvince());
                AppData.shopLocInfo.setCity(aMapLocation.getCity());
                // Accuracy is stored as the float's string form, for example "25.0".
                AppData.shopLocInfo.setRadius((new StringBuilder()).append("").append(aMapLocation.getAccuracy()).toString());
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date date = new Date(aMapLocation.getTime());
                AppData.shopLocInfo.setTime(simpledateformat.format(date));
                // Runs before the comparison and save below, so those use whatever the converter
                // leaves in shopLocInfo.
                if(!AppData.skipCoordinateConvert)
                    CoordinateConverter.convertLocation(AppData.shopLocInfo);
                // On the first fix nothing has been saved yet, so "locChanged" keeps its previous
                // value.
                if(!TextUtils.isEmpty(PrefsStore.getString(AppData.getInstance(), "ip", null))) {
                    String as[] = PrefsStore.getString(AppData.getInstance(), "ip", null).split(";");
                    // The saved form is "latitude;longitude", so index 0 is latitude and index 1
                    // is longitude.
                    LatLng latlng = new LatLng(Double.parseDouble(as[0]), Double.parseDouble(as[1]));
                    latlng1 = new LatLng(Double.parseDouble(AppData.shopLocInfo.getLatitude()), Double.parseDouble(AppData.shopLocInfo.getLontitude()));
                    // remember whether the new position is farther than 50 from the previously stored one
                    PrefsStore.putBoolean(AppData.getInstance(), "locChanged", AMapUtils.calculateLineDistance(latlng, latlng1) > 50.0F);
                }
                // Written after the comparison, so the next fix is measured against this one.
                PrefsStore.putString(AppData.getInstance(), "ip", (new StringBuilder()).append(AppData.shopLocInfo.getLatitude()).append(";").append(AppData.shopLocInfo.getLontitude()).toString());
                LogUtil2.log(appData.getApplicationContext(), (new StringBuilder()).append(" getLocationSucces->").append(AppData.shopLocInfo.getLontitude()).append("_").append(AppData.shopLocInfo.getLatitude()).append("_").append(AppData.shopLocInfo.getAddr()).toString());
            } else
                LogUtil2.log(appData.getApplicationContext(), (new StringBuilder()).append("location Error, ErrCode:").append(aMapLocation.getErrorCode()).append(", errInfo:").append(aMapLocation.getErrorInfo()).toString());
    }
}
