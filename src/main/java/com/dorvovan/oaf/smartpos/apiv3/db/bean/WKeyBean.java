package com.dorvovan.oaf.smartpos.apiv3.db.bean;

/**
 * Wkey Class Bean
 */
public class WKeyBean {

    /**
     * No initializers here, but Java int fields start at 0, so the no-arg constructor yields 0 for
     * both indexes.
     */
    private int wKeyIndex;
    private int wKeyRealIndex;

    public WKeyBean() {
    }

    /**
     * @param wKeyIndex wKeyIndex
     * @param wKeyRealIndex wKeyRealIndex
     */
    public WKeyBean(int wKeyIndex, int wKeyRealIndex) {
        this.wKeyIndex = wKeyIndex;
        this.wKeyRealIndex = wKeyRealIndex;
    }

    /**
     * get wKeyIndex
     * @return wKeyIndex for return wKeyIndex
     */
    public int getwKeyIndex() {
        return wKeyIndex;
    }

    /**
     * get the actual secret key index corresponding to wkeyIndex
     * @return index for return wKeyRealIndex
     */
    public int getwKeyRealIndex() {
        return wKeyRealIndex;
    }

    /**
     * set wKeyIndex
     * @param wKeyIndex for assignment wKeyIndex
     */
    public void setwKeyIndex(int wKeyIndex) {
        this.wKeyIndex = wKeyIndex;
    }

    /**
     * set wkeyIndex to the actual secret key index.
     * @param wKeyRealIndex index
     */
    public void setwKeyRealIndex(int wKeyRealIndex) {
        // Stores the value unchecked, so negative or duplicate indexes are kept as given.
        this.wKeyRealIndex = wKeyRealIndex;
    }
}
