package com.dorvovan.oaf.smartpos.apiv3.db;

import com.dorvovan.oaf.smartpos.apiv3.db.bean.KeyBean;
import com.dorvovan.oaf.smartpos.apiv3.db.bean.WKeyBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of the keys written into the secure key store: which real slot holds each master key and
 * each plain work key. The table lives as long as the process, like the key store it indexes.
 */
public class DBUtils {

    private static final Map<Integer, KeyBean> M_KEYS = new HashMap<>();
    private static final Map<Integer, WKeyBean> W_KEYS = new HashMap<>();

    public void addKey(KeyBean bean) {
        synchronized (M_KEYS) {
            M_KEYS.put(bean.getmKeyIndex(), bean);
        }
    }

    public void addKey(WKeyBean bean) {
        synchronized (W_KEYS) {
            W_KEYS.put(bean.getwKeyIndex(), bean);
        }
    }

    public KeyBean queryBymKeyIndex(int mKeyIndex) {
        synchronized (M_KEYS) {
            return M_KEYS.get(mKeyIndex);
        }
    }

    public WKeyBean queryBywKeyIndex(int wKeyIndex) {
        synchronized (W_KEYS) {
            return W_KEYS.get(wKeyIndex);
        }
    }

    /** Returns the number of rows removed. */
    public int deleteBymKeyIndex(int mKeyIndex) {
        synchronized (M_KEYS) {
            return M_KEYS.remove(mKeyIndex) == null ? 0 : 1;
        }
    }

    public void deleteKey() {
        synchronized (M_KEYS) {
            M_KEYS.clear();
        }
        synchronized (W_KEYS) {
            W_KEYS.clear();
        }
    }

    public void close() {
    }
}
