/*
 * Starts AuthWebViewActivity through Robolectric with type 1 and a tips_url. It then checks that
 * the web view loaded that address, that the agreement row is visible, and that ticking its check
 * box ends the screen with RESULT_OK.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.brilavo.smartphonepos.sxnx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthWebViewActivityTest {

    @Test
    public void agreeBoxOnTheAgreementPageReturnsOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthWebViewActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("tips_url", "about:blank");
        // setup() runs the full create, start and resume cycle, so the page load and the agreement
        // row exist before the assertions read them.
        AuthWebViewActivity activity = Robolectric.buildActivity(AuthWebViewActivity.class, intent)
                .setup().get();

        assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
        CheckBox agree = (CheckBox) activity.findViewById(R.id.agree_check);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agree_layout).getVisibility());
        agree.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
