/*
 * Encrypts JSON records with CryptoUtil under its static desKey and decrypts them. Text must
 * round-trip under the same key, differ on each encryption, and not come back under another key.
 * The key is global, so each test sets it and the @After step clears it.
 */
package com.brilavo.smartphonepos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class CryptoUtilTest {

    @After
    public void clearKey() {
        CryptoUtil.desKey = null;
    }

    @Test
    public void encryptedTradeComesBackUnderTheSameKey() {
        CryptoUtil.desKey = "k3y-0f-th1s-run";
        String json = "{\"ord_no\":\"9001\",\"trade_amount\":\"1250\",\"shop_name\":\"小店\"}";
        String stored = CryptoUtil.encrypt(json);
        assertNotNull(stored);
        assertNotEquals(json, stored);
        assertEquals(json, CryptoUtil.decrypt(stored));
    }

    @Test
    public void sameRecordStoredTwiceGivesTwoTextsThatBothReadBack() {
        CryptoUtil.desKey = "k3y-0f-th1s-run";
        String json = "{\"ord_no\":\"9001\",\"trade_amount\":\"1250\"}";
        String first = CryptoUtil.encrypt(json);
        String second = CryptoUtil.encrypt(json);
        // Two encryptions of one record differ, yet both decrypt to the same JSON.
        assertNotEquals(first, second);
        assertEquals(json, CryptoUtil.decrypt(first));
        assertEquals(json, CryptoUtil.decrypt(second));
    }

    @Test
    public void anotherKeyOrForeignTextGivesNull() {
        CryptoUtil.desKey = "firstkey";
        String stored = CryptoUtil.encrypt("{\"ord_no\":\"9001\"}");
        CryptoUtil.desKey = "otherkey";
        String read = CryptoUtil.decrypt(stored);
        assertNotEquals("{\"ord_no\":\"9001\"}", read);
        // Text that is not Base64 decrypts to null instead of throwing.
        assertNull(CryptoUtil.decrypt("not base64 at all!"));
    }
}
