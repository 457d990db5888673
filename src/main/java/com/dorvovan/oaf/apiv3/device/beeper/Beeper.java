package com.dorvovan.oaf.apiv3.device.beeper;

/**
 * Beeper with one call that takes its duration as msec.
 */
public interface Beeper {
    void beep(int msec);
}
