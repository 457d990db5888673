package com.brilavo.smartphonepos.ui.taccount;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the side menu's T-account page shows the balance that /accountshop answers and allows withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class TAccountFragmentTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void showsBalanceFromGateway() {
        gateway.server().state.merchants.get("800000001").getAsJsonObject("account").addProperty("act_balance", "123456");
        MainGroupActivity main = openMain(gateway);
        main.switchToFragment(6, null, 0);
        settleUntil(() -> main.findViewById(R.id.withdraw) != null && main.findViewById(R.id.withdraw).isEnabled());
        assertEquals("1234.56", ((TextView) main.findViewById(R.id.total_balance)).getText().toString().replace(" ", ""));
    }
}
