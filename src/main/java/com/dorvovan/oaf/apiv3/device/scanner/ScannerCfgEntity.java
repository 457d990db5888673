/*
 * Mutable holder for four scanner-head settings: three boolean flags and one int interval, each
 * read and written through plain getters and setters with no validation. A new instance starts
 * with every flag false and the interval 0 until a setter runs.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * 扫描头参数实体
 */
public class ScannerCfgEntity {
    /**
     * Boolean setters drop the "is" prefix from the field name, so setAutoFocus pairs with the
     * getter isAutoFocus.
     */
    private boolean isAutoFocus;
    private int interval;
    private boolean isBulkMode;
    private boolean isUsedFrontCcd;

    public int getInterval() {
        return this.interval;
    }

    public boolean isAutoFocus() {
        return this.isAutoFocus;
    }

    public boolean isBulkMode() {
        return this.isBulkMode;
    }

    public boolean isUsedFrontCcd() {
        return this.isUsedFrontCcd;
    }

    public void setAutoFocus(boolean isAutoFocus) {
        this.isAutoFocus = isAutoFocus;
    }

    public void setBulkMode(boolean isBulkMode) {
        this.isBulkMode = isBulkMode;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setUsedFrontCcd(boolean isUsedFrontCcd) {
        this.isUsedFrontCcd = isUsedFrontCcd;
    }
}
