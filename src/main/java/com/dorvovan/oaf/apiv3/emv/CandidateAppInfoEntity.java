/*
 * Describes one application candidate, the element type of the candidate list passed to
 * OnEmvProcessListener.onSelApp, using four byte-array fields and two single-byte fields. Arrays
 * are stored and returned by reference, not copied, so changing an array after setting it also
 * changes what this object holds.
 */
package com.dorvovan.oaf.apiv3.emv;

public class CandidateAppInfoEntity {
    private byte[] aid;
    private byte[] appLabel;
    private byte icti;
    private byte[] langPrefer;
    private byte[] preferName;
    /**
     * Held as a signed Java byte, so values above 127 read back negative unless masked with 0xFF.
     */
    private byte priority;

    public byte[] getAid() {
        return aid;
    }

    public byte[] getAppLabel() {
        return appLabel;
    }

    public byte getIcti() {
        return icti;
    }

    public byte[] getLangPrefer() {
        return langPrefer;
    }

    public byte[] getPreferName() {
        return preferName;
    }

    public byte getPriority() {
        return priority;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public void setAppLabel(byte[] appLabel) {
        this.appLabel = appLabel;
    }

    public void setIcti(byte icti) {
        this.icti = icti;
    }

    public void setLangPrefer(byte[] langPrefer) {
        this.langPrefer = langPrefer;
    }

    public void setPreferName(byte[] preferName) {
        this.preferName = preferName;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }
}
