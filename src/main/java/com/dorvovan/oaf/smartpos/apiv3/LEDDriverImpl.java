/*
 * Switches one LED on or off by mapping the SDK colour to a DDI light code, opening the LED
 * device, setting the light and closing the device again, all in a single call.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.led.LEDDriver;
import com.dorvovan.oaf.apiv3.device.led.LightModeEnum;
import com.obmelio.ddiinterface.Ddi;

class LEDDriverImpl implements LEDDriver {

    private final String TAG = "LEDService";

    @Override
    public void setLed(LightModeEnum lightMode, boolean isLighting) {
        int ddi_light = 0x01;

        Ddi.ddi_led_open();

        // 将sdk的LightModeEnum转成底层ddi_light
        switch (lightMode) {
            case YELLOW:
                ddi_light = 0x02;
                break;
            case GREEN:
                ddi_light = 0x03;
                break;
            case RED:
                ddi_light = 0x04;
                break;
            default:
                break;
        }

        // YELLOW, GREEN and RED map to 0x02 to 0x04, and any other mode keeps 0x01; the driver's
        // return value is only logged, never reported to the caller.
        int ledSetReturnVal = Ddi.ddi_led_sta_set(ddi_light, isLighting ? 0x01 : 0x00);

        LogUtils.debug("灯灭返回值为：" + ledSetReturnVal);

        Ddi.ddi_led_close();
    }
}
