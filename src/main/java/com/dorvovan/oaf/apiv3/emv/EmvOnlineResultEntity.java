/*
 * Holds the host's reply for the EMV flow: rejCode, authCode and the raw recvField55 bytes, set
 * and read without checks.
 */
package com.dorvovan.oaf.apiv3.emv;

/** What the host answered to an online request. */
public class EmvOnlineResultEntity {

    private String rejCode;
    private String authCode;
    /**
     * The setter stores the given array as it is, without copying or parsing it.
     */
    private byte[] recvField55;

    public String getRejCode() {
        return rejCode;
    }

    public void setRejCode(String rejCode) {
        this.rejCode = rejCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public byte[] getRecvField55() {
        return recvField55;
    }

    public void setRecvField55(byte[] recvField55) {
        this.recvField55 = recvField55;
    }
}
