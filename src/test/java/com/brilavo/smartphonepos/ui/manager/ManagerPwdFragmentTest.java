package com.brilavo.smartphonepos.ui.manager;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.login;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the supervisor password is checked by /superpass/validate; a wrong one is refused and nothing goes on. */
@RunWith(RobolectricTestRunner.class)
public class ManagerPwdFragmentTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void wrongSupervisorPasswordIsRefused() {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ManagerPwdFragment f = new ManagerPwdFragment();
        Bundle args = new Bundle();
        args.putInt("activity", 1);
        f.setArguments(args);
        String[] passed = new String[1];
        f.setCallback(pwd -> passed[0] = pwd);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();

        f.passwordEdit.setText("000000");
        f.getView().findViewById(R.id.sureButton).performClick();
        settleUntil(() -> dialogText().contains("主管密码错误"));
        assertTrue(dialogText().contains("主管密码错误"));
        assertNull(passed[0]);
    }
}
