/*
 * Holds one APDU exchange as plain fields with getters and setters, and nothing checks the values.
 * The command side is cla, ins, p1, p2, lc, dataIn and le; the response side is dataOut,
 * dataOutLen, swa and swb. CPUCardHandler's exchangeAPDUCmd overload takes this type as its
 * argument.
 */
package com.dorvovan.oaf.apiv3.card.cpu;

/** One APDU command and its response. */
public class APDUEntity {

    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    /**
     * lc is stored apart from dataIn, so nothing here keeps it equal to the array's length.
     */
    private int lc;
    private byte[] dataIn;
    private int le;
    private byte[] dataOut;
    private int dataOutLen;
    /**
     * swa and swb are signed Java bytes, so 0x90 reads back as -112. Mask with 0xFF to compare
     * them as unsigned values.
     */
    private byte swa;
    private byte swb;

    public byte getCla() {
        return cla;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public byte getIns() {
        return ins;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public byte getP1() {
        return p1;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public byte getP2() {
        return p2;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public int getLc() {
        return lc;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public byte[] getDataIn() {
        return dataIn;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    public int getLe() {
        return le;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public int getDataOutLen() {
        return dataOutLen;
    }

    public void setDataOutLen(int dataOutLen) {
        this.dataOutLen = dataOutLen;
    }

    public byte getSwa() {
        return swa;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public byte getSwb() {
        return swb;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }
}
