package com.brilavo.smartphonepos.ui.main;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.mainPage;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 2: the customer-service tile opens the page /customerservice/index names; a removed tile stays removed on the next start. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTilesTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void removedTileIsKeptAcrossStarts() {
        MainPageFragment page = mainPage(openMain(gateway));
        List<String> before = ids(page.appItems);
        View removeButton = new View(page.getActivity());
        removeButton.setTag("0");
        new MainPageRemoveItemListener(page).onClick(removeButton);

        MainGroupActivity again = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
        settleUntil(() -> mainPage(again) != null && mainPage(again).appItems != null);
        List<String> after = ids(mainPage(again).appItems);
        assertEquals(before.size() - 1, after.size());
        assertEquals(before.subList(1, before.size()), after);
        assertFalse(after.contains(before.get(0)));
    }

    @Test
    public void customerServiceTileOpensTheGatewaysPage() {
        MainGroupActivity main = openMain(gateway);
        MainPageFragment page = mainPage(main);
        settleUntil(() -> page.appItems != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        int index = ids(page.appItems).indexOf("12:在线客服");
        new MainPageItemClickListener(page, index / page.pageSize).onItemClick(null, null, index % page.pageSize, index);
        settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("about:blank", opened.getStringExtra("url"));
        assertEquals(2, opened.getIntExtra("type", 0));
    }

    private static List<String> ids(List<AppGeneralData.AppItemData> items) {
        List<String> ids = new ArrayList<>();
        for (AppGeneralData.AppItemData item : items) {
            ids.add(item.getApp_id() + ":" + item.getApp_name());
        }
        return ids;
    }
}
