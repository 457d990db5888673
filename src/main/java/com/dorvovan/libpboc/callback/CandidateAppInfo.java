/*
 * Mutable record describing one candidate application, in which the setters store byte-array and
 * single-byte values and the getters hand them back unchanged, with no validation or length checks
 * and no defaults other than null and zero.
 */
package com.dorvovan.libpboc.callback;

/**
 * 候选应用信息
 */

public class CandidateAppInfo {
    /**
     * Arrays are kept by reference, so a caller that changes an array after passing it to a
     * setter, or after getting it from a getter, changes this record's value too.
     */
    private byte[] aid;
    private byte priority;
    private byte[] appLabel;
    private byte[] preferName;
    private byte[] langPrefer;
    private byte icti;
    public CandidateAppInfo() {
    }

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
