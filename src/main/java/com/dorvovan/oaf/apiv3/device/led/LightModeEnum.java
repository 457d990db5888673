package com.dorvovan.oaf.apiv3.device.led;

/**
 * The four LED colours that LEDDriver.setLed can switch.
 */
public enum LightModeEnum {
    BLUE, YELLOW, GREEN, RED
}
