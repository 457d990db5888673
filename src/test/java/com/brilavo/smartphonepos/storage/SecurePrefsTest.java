/*
 * Writes a string and an int through SecurePrefs, reads them back through a second instance of the
 * same prefs name, and checks that the raw SharedPreferences file does not hold the URL in plain
 * text. FileUtils.secretKey is set first, so both instances work with the same key.
 */
package com.brilavo.smartphonepos.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurePrefsTest {
    @Test
    public void stringsAreStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        FileUtils.secretKey = "0123456789abcdef0123456789abcdef";
        SecurePrefs prefs = new SecurePrefs(context, "sharedpreferencesName");
        prefs.putString("serverUrlADDR", "http://127.0.0.1:8080/mct1");
        prefs.putInt("printCount", 3);

        SecurePrefs again = new SecurePrefs(context, "sharedpreferencesName");
        assertEquals("http://127.0.0.1:8080/mct1", again.getString("serverUrlADDR", "none"));
        // The default 2 differs from the stored 3, so a passing check shows the stored value was
        // read and not the fallback.
        assertEquals(Integer.valueOf(3), again.getInt("printCount", 2));
        // A key that was never written returns the caller's default.
        assertEquals("none", again.getString("missing", "none"));
        // Reads the raw store under the same name; the host part of the URL must not appear
        // anywhere in its values.
        assertFalse(context.getSharedPreferences("sharedpreferencesName", 0).getAll().toString()
                .contains("127.0.0.1"));
    }
}
