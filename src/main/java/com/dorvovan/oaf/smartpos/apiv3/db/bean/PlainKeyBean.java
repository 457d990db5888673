package com.dorvovan.oaf.smartpos.apiv3.db.bean;

/**
 * Where a plain work key was written: its index as the caller names it and its real slot in the
 * secure key store.
 */
public class PlainKeyBean {
    private int keyIndex;
    private int keyRealIndex;

    public PlainKeyBean(int keyIndex, int keyRealIndex) {
        this.keyIndex = keyIndex;
        this.keyRealIndex = keyRealIndex;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getKeyRealIndex() {
        return keyRealIndex;
    }
}
