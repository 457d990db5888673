/*
 * Checks the supervisor-password step that CancleTradeActivity shows before a refund, after the
 * shared login has left a session for the gateway call. A wrong password produces an error dialog
 * and keeps ManagerPwdFragment in R.id.main. The right password, entered in the same fragment,
 * replaces it with CancleTradeFragment.
 */
package com.brilavo.smartphonepos.ui.manager;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.login;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertTrue;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.cancel.CancleTradeActivity;
import com.brilavo.smartphonepos.ui.consume.cancel.CancleTradeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The supervisor password before a refund is checked by /superpass/validate; a wrong one is refused, the right one opens the refund. */
@RunWith(RobolectricTestRunner.class)
public class ManagerPwdFragmentTest {
    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void wrongSupervisorPasswordIsRefusedAndTheRightOneOpensTheRefund() {
        login(gateway);
        CancleTradeActivity host = Robolectric.buildActivity(CancleTradeActivity.class).setup().get();
        // The first fragment in the host's container is the password step; the same reference is
        // reused for both attempts.
        ManagerPwdFragment f = (ManagerPwdFragment) host.getSupportFragmentManager().findFragmentById(R.id.main);

        f.passwordEdit.setText("000000");
        f.getView().findViewById(R.id.sureButton).performClick();
        // dialogText gathers text from every dialog shown so far, so the wait ends once the
        // refusal dialog has appeared.
        settleUntil(() -> dialogText().contains("主管密码错误"));
        assertTrue(dialogText().contains("主管密码错误"));
        // A refusal must leave the password step in place rather than move on to the refund.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.main) instanceof ManagerPwdFragment);

        f.passwordEdit.setText("123456");
        f.getView().findViewById(R.id.sureButton).performClick();
        // The fragment is replaced only after the validation reply is handled, so the looper runs
        // until the container holds the refund fragment.
        settleUntil(() -> host.getSupportFragmentManager().findFragmentById(R.id.main) instanceof CancleTradeFragment);
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.main) instanceof CancleTradeFragment);
    }
}
