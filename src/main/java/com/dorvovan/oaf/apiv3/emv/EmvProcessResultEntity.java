/*
 * Result bundle delivered with a return code through OnEmvProcessListener.onFinish. It holds two
 * raw byte arrays and two log lists. All four are stored by reference and stay null until set, so
 * readers should check for null before use.
 */
package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

public class EmvProcessResultEntity {
    private byte[] ecBalance;
    /**
     * Load-log entries and plain log entries are kept in separate lists of different element
     * types.
     */
    private List<EmvCardLoadLogEntity> emvLoadLog;
    private List<EmvCardLogEntity> emvLog;
    private byte[] scriptResult;

    public byte[] getEcBalance() {
        return ecBalance;
    }

    public List<EmvCardLoadLogEntity> getEmvLoadLog() {
        return emvLoadLog;
    }

    public List<EmvCardLogEntity> getEmvLog() {
        return emvLog;
    }

    public byte[] getScriptResult() {
        return scriptResult;
    }

    public void setEcBalance(byte[] ecBalance) {
        this.ecBalance = ecBalance;
    }

    public void setEmvLoadLog(List<EmvCardLoadLogEntity> emvLoadLog) {
        this.emvLoadLog = emvLoadLog;
    }

    public void setEmvLog(List<EmvCardLogEntity> emvLog) {
        this.emvLog = emvLog;
    }

    public void setScriptResult(byte[] scriptResult) {
        this.scriptResult = scriptResult;
    }
}
