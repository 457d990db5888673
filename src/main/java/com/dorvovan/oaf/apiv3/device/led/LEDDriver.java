package com.dorvovan.oaf.apiv3.device.led;

/**
 * Switches one LED, chosen by its LightModeEnum colour, on or off.
 */
public interface LEDDriver {
    void setLed(LightModeEnum lightMode, boolean isLighting);
}
