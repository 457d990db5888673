/*
 * Drives the home page on a fixed 360x640dp xhdpi screen. A cached tile list that cannot be read
 * falls back to defaults, and a tile removed through MainPageRemoveItemListener stays removed when
 * a second main screen reads the saved list. Real touch events go through the shared tap helper to
 * the takings eye, the go-to-cash button and the tiles, and each test then checks the intent
 * started. Tiles are found by an "id:name" string built from appItems, and start-up intents are
 * drained first so that each check reads only the intent its tap caused.
 */
package com.brilavo.smartphonepos.ui.main;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.mainPage;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * On a 720x1280 phone: the home page's takings, go-to-cash button and tiles are on the screen and answer a
 * finger; a tile that names a main-screen page shows it on the running main screen; a removed tile stays removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainPageTilesTest {

    /**
     * Gives each test its own gateway, so tile lists and replies do not carry over between tests.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    /** A cached tile list that no longer reads is dropped and the home page starts with the default tiles. */
    @Test
    public void unreadableCachedTilesAreRebuilt() {
        // Written before the activity opens, so the home page meets the unreadable value on its
        // first read of the cached tile list.
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "mainItemData20200506", "not a tile list");
        MainPageFragment page = mainPage(openMain(gateway));
        // A non-empty list shows the default tiles were built rather than the failed parse leaving
        // the page empty.
        assertFalse(page.appItems.isEmpty());
    }

    @Test
    public void removedTileIsKeptAcrossStarts() {
        MainPageFragment page = mainPage(openMain(gateway));
        List<String> before = ids(page.appItems);
        View removeButton = new View(page.getActivity());
        // The tag is read as the position of the tile to remove; "0" removes the first tile, which
        // the checks below compare against before.get(0).
        removeButton.setTag("0");
        new MainPageRemoveItemListener(page).onClick(removeButton);

        // A second main screen is built without logging in again, so its tiles can only come from
        // what the removal saved.
        MainGroupActivity again = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
        settleUntil(() -> mainPage(again) != null && mainPage(again).appItems != null);
        List<String> after = ids(mainPage(again).appItems);
        assertEquals(before.size() - 1, after.size());
        // The remaining tiles keep their order: with tiles A, B, C and position 0 removed, the new
        // list must be exactly B, C.
        assertEquals(before.subList(1, before.size()), after);
        assertFalse(after.contains(before.get(0)));
    }

    @Test
    public void homePageAnswersTheFingerAndTheCashierTileShowsTheHubOnTheRunningMainScreen() throws Exception {
        MainGroupActivity main = openMain(gateway);
        MainPageFragment page = mainPage(main);
        GridView grid = (GridView) page.mainPager.findViewById(R.id.mGridView);
        // The grid's children appear only after the adapter is filled and laid out, which happens
        // as the looper runs.
        settleUntil(() -> grid.getChildCount() > 0);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        long replied = System.currentTimeMillis() + 1500; // the takings' reply rebuilds the page under the finger
        // Sleeps in real time while idling the looper, so that the takings reply has been applied
        // before any tap lands.
        settleUntil(() -> System.currentTimeMillis() > replied);
        View eye = page.getView().findViewById(R.id.btn_eye);
        // tap returns false when the view is hidden, has no size or lies outside the window, so
        // the assertion fails when the eye is off-screen.
        assertTrue("the takings' eye is on the screen", tap(main, eye, 50));
        // The eye's tag holds the takings TextView, and after one tap its text is masked as five
        // asterisks.
        assertEquals("*****", ((TextView) eye.getTag()).getText().toString());

        assertTrue("去收银 is on the screen", tap(main, page.getView().findViewById(R.id.goToCashButton), 50));
        assertEquals(ConsumeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The child index is taken from appItems, which relies on the grid showing the tiles in
        // list order; a missing tile gives index -1 and a null child.
        assertTrue("the 收银台 tile is on the screen", tap(main, grid.getChildAt(ids(page.appItems).indexOf("1:收银台")), 50));
        Intent toHub = shadowOf(main).getNextStartedActivity();
        assertEquals(MainGroupActivity.class.getName(), toHub.getComponent().getClassName());
        // the manifest's launch mode hands the intent to the running main screen instead of stacking a second one
        ActivityInfo info = main.getPackageManager().getActivityInfo(toHub.getComponent(), PackageManager.GET_META_DATA);
        // Any launch mode other than standard routes the intent to the existing main screen, which
        // is why the test delivers it with onNewIntent below instead of building a new activity.
        assertNotEquals(ActivityInfo.LAUNCH_MULTIPLE, info.launchMode);
        main.onNewIntent(toHub);
        // The hub fragment is added through a transaction after onNewIntent, so the looper runs
        // until the tag resolves.
        settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("consumeOpFragment") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("consumeOpFragment").isAdded());
    }

    @Test
    public void customerServiceTileOpensTheGatewaysPage() {
        MainGroupActivity main = openMain(gateway);
        MainPageFragment page = mainPage(main);
        GridView grid = (GridView) page.mainPager.findViewById(R.id.mGridView);
        settleUntil(() -> grid.getChildCount() > 0);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        assertTrue(tap(main, grid.getChildAt(ids(page.appItems).indexOf("12:在线客服")), 50));
        // The web page opens only after an asynchronous step, so the test waits with peek, which
        // leaves the intent in place for the read below.
        settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("about:blank", opened.getStringExtra("url"));
        // getIntExtra defaults to 0, so both a missing type and a wrong one fail.
        assertEquals(2, opened.getIntExtra("type", 0));
    }

    /**
     * Turns each tile into an "id:name" string so that lists can be compared by value and a tile
     * found with indexOf, e.g. "1:收银台".
     */
    private static List<String> ids(List<AppGeneralData.AppItemData> items) {
        List<String> ids = new ArrayList<>();
        for (AppGeneralData.AppItemData item : items) {
            ids.add(item.getApp_id() + ":" + item.getApp_name());
        }
        return ids;
    }
}
