/*
 * Opens the setup screen at a given step, picks an entry in its list, and checks what is stored in
 * PrefsStore and what is applied to the app. The step extra picks the first screen; the confirm
 * button moves on to the next choice. settle runs the main looper after each action, so the stored
 * values are in place before they are read.
 */
package com.brilavo.smartphonepos.ui.account;

import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Language, region and currency choice are stored and applied. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * Builds InitializationActivity with the step extra and settles, so the fragment for that step
     * is on screen before the list is used.
     */
    private static InitializationActivity open(int step) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitializationActivity.class);
        intent.putExtra("step", step);
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static void choose(InitializationActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // performItemClick needs the row's view, so the adapter builds it at that position; the id
        // passed is the position as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    @Test
    public void languageIsStoredAndApplied() {
        InitializationActivity activity = open(1);
        String[] languages = activity.getResources().getStringArray(R.array.language);
        choose(activity, 3);
        assertEquals(languages[3], PrefsStore.getString(activity, "language", ""));
        // The test expects the fourth language entry to switch the app's resource locale to
        // English.
        assertEquals("en", AppData.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void regionAfterLanguageIsStored() {
        InitializationActivity activity = open(1);
        // Confirming on the language step without a choice moves to the region list, which then
        // fills the same listview.
        activity.findViewById(R.id.confirm).performClick();
        settle();
        String[] locations = activity.getResources().getStringArray(R.array.location);
        choose(activity, 1);
        assertEquals(locations[1], PrefsStore.getString(activity, "location", ""));
    }

    @Test
    public void currencyChoiceIsStored() {
        InitializationActivity activity = open(5);
        // Confirming straight away stores the preselected currency, expected to be the rmb string
        // under both keys.
        activity.findViewById(R.id.confirm).performClick();
        settle();
        String rmb = activity.getString(R.string.rmb);
        assertEquals(rmb, PrefsStore.getString(activity, "defaultCurrency", ""));
        assertEquals(rmb, PrefsStore.getString(activity, "currency", ""));
    }
}
