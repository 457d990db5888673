package com.brilavo.smartphonepos.callback2;

/**
 * Marker type of a screen that takes results (MainGroupActivity); no caller asks anything of it.
 */
public interface ResultListener extends BaseListener {
}
