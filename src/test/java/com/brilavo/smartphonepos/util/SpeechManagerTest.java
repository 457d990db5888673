/*
 * Speaks a fixed payment sentence through SpeechManager, using either SpeechSynthesizer or
 * Android's TextToSpeech under Robolectric's shadow, and checks what each engine received.
 * AppData.useSystemTts picks the engine before initialize is called. After release, speech goes
 * unanswered. Statics outlive a test, so the second test restores them at its end.
 */
package com.brilavo.smartphonepos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.baidu.tts.client.SpeechSynthesizer;
import com.brilavo.smartphonepos.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechManagerTest {

    private static final String TEXT = "您已收款12.5元";

    /** Speaks until the engine (started on its own thread) has taken the text; false if it never did. */
    private static boolean speak(Context context, AtomicInteger status) throws Exception {
        // Makes up to twenty tries, each with a fresh latch; each idles the main looper and waits
        // 100 ms for the callback, about two seconds in all before giving up.
        for (int i = 0; i < 20; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            SpeechManager.speak(context, TEXT, (key, message) -> {
                status.set(key);
                done.countDown();
            });
            ShadowLooper.idleMainLooper();
            if (done.await(100, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void amountIsSpokenAndNothingOnceSwitchedOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppData.useSystemTts = false;
        SpeechManager.initialize(context);
        // Counts the texts already spoken, so the checks look only at what this call adds.
        int before = SpeechSynthesizer.getSpoken().size();
        AtomicInteger status = new AtomicInteger(-1);
        assertTrue(speak(context, status));
        // The callback reports status key 0 for this successful speech.
        assertEquals(0, status.get());
        assertEquals(before + 1, SpeechSynthesizer.getSpoken().size());
        assertEquals(TEXT, SpeechSynthesizer.getSpoken().get(before));

        // the settings' voice switch turned off releases the engine
        SpeechManager.release();
        // After release every try goes unanswered, and the spoken list keeps its earlier size.
        assertFalse(speak(context, status));
        assertEquals(before + 1, SpeechSynthesizer.getSpoken().size());
    }

    @Test
    public void systemEngineSpeaksWhenItHasTheLanguageForTheCountry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppData.useSystemTts = true;
        // the engine has zh_CN, so setLanguage(Locale.CHINA) answers LANG_COUNTRY_VAR_AVAILABLE
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        SpeechManager.initialize(context);
        // Reports initialisation by hand through the listener the shadow stored, before anything
        // is spoken.
        shadowOf(SpeechManager.androidTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(speak(context, new AtomicInteger(-1)));
        assertEquals(TEXT, shadowOf(SpeechManager.androidTts).getLastSpokenText());
        SpeechManager.release();
        // Resets the statics so later tests start on the SpeechSynthesizer engine.
        SpeechManager.useAndroidTts = false;
        AppData.useSystemTts = false;
    }
}
