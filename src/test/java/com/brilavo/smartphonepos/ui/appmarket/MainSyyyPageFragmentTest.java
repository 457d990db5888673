package com.brilavo.smartphonepos.ui.appmarket;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 4: the side menu's app market page lists the store's apps from /shopappstore. */
@RunWith(RobolectricTestRunner.class)
public class MainSyyyPageFragmentTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void appMarketListsStoreApps() {
        MainGroupActivity main = openMain(gateway);
        main.switchToFragment(3, null, 0);
        settleUntil(() -> market(main) != null && market(main).appList != null && !market(main).appList.isEmpty());
        List<String> names = new ArrayList<>();
        for (StoreItem.StoreAppItem item : market(main).appList) {
            names.add(item.getApp_name());
        }
        assertEquals(List.of("会员卡", "库存管理"), names);
    }

    private static MainSyyyPageFragment market(MainGroupActivity main) {
        return (MainSyyyPageFragment) main.getSupportFragmentManager().findFragmentByTag("appMarketFragment");
    }
}
