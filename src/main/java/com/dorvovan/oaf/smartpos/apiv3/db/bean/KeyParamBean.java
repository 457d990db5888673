package com.dorvovan.oaf.smartpos.apiv3.db.bean;

/**
 * 密钥参数信息
 * Key Parameter Information
 */
public class KeyParamBean {
    /**
     * Holds the same seven fields and defaults as KeyBean, but without the m prefix on the first
     * two names. Every value is 0 until set.
     */
    private int keyIndex = 0;
    private int keyRealIndex = 0;
    /**
     * Documented values are 1 for a TMS key and 0 otherwise. Because the default is 0, a bean
     * built with the no-arg or two-arg constructor counts as not a TMS key.
     */
    private int isTmsKey = 0;
    private int takRealIndex = 0;
    private int tpkRealIndex = 0;
    private int tdkRealIndex = 0;
    private int tekRealIndex = 0;

    public KeyParamBean() {
    }

    /**
     * Assign a key index and the actual index value corresponding to the index
     * @param keyIndex myKeyIndex
     * @param keyRealIndex myKeyRealIndex
     */
    public KeyParamBean(int keyIndex, int keyRealIndex) {
        this.keyIndex = keyIndex;
        this.keyRealIndex = keyRealIndex;
    }

    /**
     * Set the assigned index, the actual index corresponding to it and whether it is a TMS key
     * @param keyIndex myKeyIndex
     * @param keyRealIndex myKeyRealIndex
     * @param isTmsKey    1-tms key 0-not tms key
     */
    public KeyParamBean(int keyIndex, int keyRealIndex, int isTmsKey) {
        // Delegates so that keyIndex and keyRealIndex are assigned in one place. The four per-key
        // real indexes remain 0 here and must be set through their setters.
        this(keyIndex, keyRealIndex);
        this.isTmsKey = isTmsKey;
    }

    /**
     * get the actual index of tek corresponding to keyIndex
     * @return realIndex
     */
    public int getTekRealIndex() {
        return tekRealIndex;
    }

    /**
     * Set the actual index of TEK corresponding to keyIndex
     * @param tekRealIndex realIndex
     */
    public void setTekRealIndex(int tekRealIndex) {
        this.tekRealIndex = tekRealIndex;
    }

    /**
     * Get key assigned index
     * @return myKeyIndex
     */
    public int getKeyIndex() {
        return keyIndex;
    }

    /**
     * Set the assigned index of the key.
     * 设置密钥的assigned索引
     * @param keyIndex keyIndex
     */
    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    /**
     * Obtain the actual key index corresponding to keyIndex
     * 获取keyIndex对应的key实际索引值
     * @return myKeyRealIndex
     */
    public int getKeyRealIndex() {
        return keyRealIndex;
    }

    /**
     * Set the actual key index corresponding to keyIndex.
     * 设置keyIndex对应的key实际索引值
     * @param keyRealIndex keyRealIndex
     */
    public void setKeyRealIndex(int keyRealIndex) {
        this.keyRealIndex = keyRealIndex;
    }

    /**
     * Get the actual index value of the TAK corresponding to KeyIndex
     * @return TAK_ RealIndex
     */
    public int getTakRealIndex() {
        return takRealIndex;
    }

    /**
     * Set the actual index value of the TAK corresponding to KeyIndex
     * @param takRealIndex TAK_ RealIndex
     */
    public void setTakRealIndex(int takRealIndex) {
        this.takRealIndex = takRealIndex;
    }

    /**
     * Get the actual index value of the TpK corresponding to KeyIndex
     * @return 获取keyIndex对应的TPK实际索引值
     */
    public int getTpkRealIndex() {
        return tpkRealIndex;
    }

    /**
     * Set the actual index value of TPK corresponding to KeyIndex
     * @param tpkRealIndex TPK_ RealIndex
     */
    public void setTpkRealIndex(int tpkRealIndex) {
        this.tpkRealIndex = tpkRealIndex;
    }

    /**
     * Get the actual index of the TDK corresponding to KeyIndex
     * @return 获取keyIndex对应的TDK实际索引值
     */
    public int getTdkRealIndex() {
        return tdkRealIndex;
    }

    /**
     * Set the actual index value of TDK corresponding to KeyIndex
     * @param tdkRealIndex TDK_RealIndex
     */
    public void setTdkRealIndex(int tdkRealIndex) {
        this.tdkRealIndex = tdkRealIndex;
    }

    /**
     * Whether the key is TMS key, 1 Is TMS key, 0 Not TMS key
     * 密钥是否是TMS密钥，1 是TMS密钥，0 不是TMS密钥
     * @return isTmsKey
     */
    public int getIsTmsKey() {
        return isTmsKey;
    }

    /**
     * Set whether the key is TMS key, 1 Is TMS key, 0 Not TMS key
     * @param isTmsKey isTmsKey
     */
    public void setIsTmsKey(int isTmsKey) {
        // No range check: any int is stored, so callers comparing against 1 or 0 must pass exactly
        // those values.
        this.isTmsKey = isTmsKey;
    }
}
