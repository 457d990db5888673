package com.dorvovan.oaf.smartpos.apiv3.db;

import com.dorvovan.oaf.smartpos.apiv3.db.bean.KeyParamBean;
import com.dorvovan.oaf.smartpos.apiv3.db.bean.PlainKeyBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of the master keys (with the real slots of their work keys) and plain keys written into
 * the secure key store. The table lives as long as the process, like the key store it indexes.
 */
public class KeyDatabase {

    private static final Map<Integer, KeyParamBean> KEY_PARAMS = new HashMap<>();
    private static final Map<Integer, PlainKeyBean> PLAIN_KEYS = new HashMap<>();

    public void saveKeyParam(KeyParamBean bean) {
        synchronized (KEY_PARAMS) {
            KEY_PARAMS.put(bean.getKeyIndex(), bean);
        }
    }

    public KeyParamBean getKeyParam(int keyIndex) {
        synchronized (KEY_PARAMS) {
            return KEY_PARAMS.get(keyIndex);
        }
    }

    public void savePlainKey(PlainKeyBean bean) {
        synchronized (PLAIN_KEYS) {
            PLAIN_KEYS.put(bean.getKeyIndex(), bean);
        }
    }

    public PlainKeyBean getPlainKey(int keyIndex) {
        synchronized (PLAIN_KEYS) {
            return PLAIN_KEYS.get(keyIndex);
        }
    }

    /** Returns the number of rows removed. */
    public int deleteKey(int keyIndex) {
        synchronized (KEY_PARAMS) {
            return KEY_PARAMS.remove(keyIndex) == null ? 0 : 1;
        }
    }

    public void clearAll() {
        synchronized (KEY_PARAMS) {
            KEY_PARAMS.clear();
        }
        synchronized (PLAIN_KEYS) {
            PLAIN_KEYS.clear();
        }
    }

    public void close() {
    }
}
