/*
 * Logs in through the gateway rule, opens TMoreActivity on fragment 1 with amount, account name
 * and account number passed as extras, types 150 and confirms. The test then waits for the refusal
 * dialog and checks that confirming started no further screen. It also checks that the gateway's
 * account log gained no entry of acl_type 5.
 */
package com.brilavo.smartphonepos.ui.taccount;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.login;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** /accountshop/cash refuses a withdrawal above the T-account balance, and the balance stays. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void withdrawOverBalanceIsRefused() {
        login(gateway);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMoreActivity.class)
                .putExtra("fragment", 1).putExtra("amount", "50000")
                .putExtra("account_name", "示例便利店").putExtra("account_no", "6222000000000001");
        TMoreActivity activity = Robolectric.buildActivity(TMoreActivity.class, intent).setup().get();
        // Drains every activity the log-in queued, so the check after confirming sees only what
        // the confirm step started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the screens that the log-in opened
        }
        ((EditText) activity.findViewById(R.id.et_amount)).setText("150");
        activity.findViewById(R.id.btn_confirm).performClick();
        // Runs pending work until the dialog shows the refusal, so the assertions do not race the
        // request.
        settleUntil(() -> dialogText().contains("余额不足"));
        assertTrue(dialogText(), dialogText().contains("余额不足"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No account-log entry with acl_type 5 may exist, so the refused withdrawal left no record
        // at the gateway.
        assertFalse(gateway.server().state.accountLog.stream().anyMatch(l -> "5".equals(l.get("acl_type").getAsString())));
    }
}
