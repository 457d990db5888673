package com.dorvovan.oaf.smartpos.apiv3.db.bean;

/**
 * Key Class Bean
 */
public class KeyBean {
    /**
     * Every index defaults to 0, so a bean built with the no-arg or two-arg constructor reports 0
     * for any index not set later.
     */
    private int mKeyIndex = 0;
    private int mKeyRealIndex = 0;
    /**
     * Kept as an int rather than a boolean. The getter documents 0 as not a TMS key and 1 as a TMS
     * key, so the default of 0 means not a TMS key.
     */
    private int isTmsKey = 0;
    private int takRealIndex = 0;
    private int tpkRealIndex = 0;
    private int tdkRealIndex = 0;
    private int tekRealIndex = 0;

    public KeyBean() {
    }

    /**
     * set mKeyIndex and mKeyRealIndex
     * @param keyIndex keyIndex
     * @param keyRealIndex keyRealIndex
     */
    public KeyBean(int keyIndex, int keyRealIndex) {
        this.mKeyIndex = keyIndex;
        this.mKeyRealIndex = keyRealIndex;
    }

    /**
     * set mKeyIndex and keyRealIndex and isTmsKey
     * @param keyIndex keyIndex
     * @param keyRealIndex keyRealIndex
     * @param isTmsKey isTmsKey
     */
    public KeyBean(int keyIndex, int keyRealIndex, int isTmsKey) {
        // Chaining keeps the first two fields set the same way as the two-arg constructor. TAK,
        // TPK, TDK and TEK indexes stay 0 until their setters run.
        this(keyIndex, keyRealIndex);
        this.isTmsKey = isTmsKey;
    }

    /**
     * get whether it is a TMS key
     * @return 0--is not TMS key 1--is TMS key
     */
    public int getIsTmsKey() {
        return isTmsKey;
    }

    /**
     * get the actual index of the tak corresponding to keyIndex
     * @return  index
     */
    public int getTakRealIndex() {
        return takRealIndex;
    }

    /**
     * get the actual index of the tdk corresponding to keyIndex
     * @return  index
     */
    public int getTdkRealIndex() {
        return tdkRealIndex;
    }

    /**
     * get the actual index of the tek corresponding to keyIndex
     * @return  index
     */
    public int getTekRealIndex() {
        return tekRealIndex;
    }

    /**
     * get the actual index of the tpk corresponding to keyIndex
     * @return index
     */
    public int getTpkRealIndex() {
        return tpkRealIndex;
    }

    /**
     * get key index
     * @return keyIndex
     */
    //获取密钥index
    public int getmKeyIndex() {
        return mKeyIndex;
    }

    /**
     * get the actual secret key index for keyIndex
     * @return index
     */
    public int getmKeyRealIndex() {
        return mKeyRealIndex;
    }

    /**
     * set flag bits for tms key
     * @param isTmsKey flag
     */
    public void setIsTmsKey(int isTmsKey) {
        // Stores any int as given, with no check that it is 0 or 1.
        this.isTmsKey = isTmsKey;
    }

    /**
     * set the actual index of the tak corresponding to keyIndex
     * @param takRealIndex index
     */
    public void setTakRealIndex(int takRealIndex) {
        this.takRealIndex = takRealIndex;
    }

    /**
     * set the actual index of the TDK corresponding to keyIndex
     * @param tdkRealIndex index
     */
    public void setTdkRealIndex(int tdkRealIndex) {
        this.tdkRealIndex = tdkRealIndex;
    }

    /**
     * set the actual index of the TEK corresponding to keyIndex
     * @param tekRealIndex index
     */
    public void setTekRealIndex(int tekRealIndex) {
        this.tekRealIndex = tekRealIndex;
    }

    /**
     * set the actual index of the tpk corresponding to keyIndex
     * @param tpkRealIndex index
     */
    public void setTpkRealIndex(int tpkRealIndex) {
        this.tpkRealIndex = tpkRealIndex;
    }

    /**
     * set keyIndex
     * @param keyIndex keyIndex
     */
    public void setmKeyIndex(int keyIndex) {
        this.mKeyIndex = keyIndex;
    }

    /**
     * set the actual secret key index
     * @param keyRealIndex keyIndex
     */
    public void setmKeyRealIndex(int keyRealIndex) {
        this.mKeyRealIndex = keyRealIndex;
    }
}
