package com.brilavo.smartphonepos.ui.handover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.LoginActivity;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandOverActivityTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void handOverShowsShiftSummaryAndLogsOutToLogin() {
        MainGroupActivity main = MainTestSupport.openMain(gateway);
        // back on the home page opens the hand-over screen
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the started activities are kept app-wide; start from an empty list
        }
        HandOverActivity handOver = Robolectric.buildActivity(HandOverActivity.class, open).setup().get();
        MainTestSupport.settleUntil(() -> handOver.findViewById(R.id.mGridView) != null);
        GridView grid = handOver.findViewById(R.id.mGridView);
        grid.performItemClick(null, 0, 0);
        MainTestSupport.settleUntil(() -> shadowOf(handOver).peekNextStartedActivity() != null);
        Intent summary = shadowOf(handOver).getNextStartedActivity();
        assertEquals(DoHandOverActivity.class.getName(), summary.getComponent().getClassName());

        DoHandOverActivity doHandOver = Robolectric.buildActivity(DoHandOverActivity.class, summary).setup().get();
        MainTestSupport.settleUntil(() -> doHandOver.findViewById(R.id.sureButton) != null);
        String shown = MainTestSupport.textOf(doHandOver.getWindow().getDecorView());
        // the cashier and the shift's totals (no trades yet on the stand-in: 0.00, 0 trades)
        assertTrue(shown, shown.contains(AppData.getInstance().userInfo.getTrue_name()));
        assertTrue(shown, shown.contains("合计") && shown.contains("0.00") && shown.contains("0笔"));

        doHandOver.findViewById(R.id.sureButton).performClick();
        MainTestSupport.settleUntil(() -> shadowOf(doHandOver).peekNextStartedActivity() != null);
        Intent back = shadowOf(doHandOver).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(MainGroupActivity.class.getName(), back.getComponent().getClassName());
        // the main screen, brought back on top, hands on to the login screen
        while (shadowOf(main).getNextStartedActivity() != null) {
            // as above
        }
        new Instrumentation().callActivityOnNewIntent(main, back);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
