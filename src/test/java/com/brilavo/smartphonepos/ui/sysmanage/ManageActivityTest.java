/*
 * Opens ManageActivity on the page given by the "page" extra (0 basic info, 1 password change, 2
 * gesture switch, 3 update, 4 web login tip, 5 language and region) and drives that page's
 * fragment against the GatewayRule server. The tests edit the server's state (merchants,
 * registrations, the version seed) to change what it answers. Most tests log in first and wait
 * with settleUntil for the answers to appear. submit fills the password form and returns the
 * latest toast text. rows joins the text of every adapter row, and shown tells whether a view
 * exists and is visible.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.dialogText;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.login;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.dialog.UpdateDialog;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.LanguageChoiceFragment;
import com.brilavo.smartphonepos.ui.account.LocationChoiceFragment;
import com.brilavo.smartphonepos.ui.gesturepwd.SetGesturePwdActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Basic info from /user; the password change refused by its rules, then sent to /admin/password;
 * the gesture switch; the update page from /oemver; the web login tip from /organ, language and region.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageActivityTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * The extra chooses which fragment ManageActivity places in R.id.main.
     */
    private static ManageActivity open(int page) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ManageActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(ManageActivity.class, it).setup().get();
    }

    private static String submit(ChangPwdFragment f, String oldPwd, String newPwd, String confirm) {
        // The toast is reset first, so the returned text comes from this submission.
        ShadowToast.reset();
        f.oldPwdInput.setText(oldPwd);
        f.newPwdInput.setText(newPwd);
        f.confirmPwdInput.setText(confirm);
        new ChangPwdSubmitListener(f).onClick(null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String rows(android.widget.ListView list) {
        StringBuilder sb = new StringBuilder();
        // Each row view is built with getView(i, null, list); a list without an adapter gives an
        // empty string instead of an error.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(textOf(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** The id TitleFragment gives the text button a screen puts on the right of its title. */
    private static final int TITLE_BUTTON = 0x118;

    private static boolean shown(ManageActivity activity, int id) {
        View v = activity.findViewById(id);
        // findViewById gives null when the view is not in the layout, and isShown is false when
        // the view or any of its parents is hidden.
        return v != null && v.isShown();
    }

    @Test
    public void basicInfoShowsTheCashierTheAccountAndTheQualificationEntry() {
        login(gateway);
        ManageActivity activity = open(0);
        BasicInfoFragment f = (BasicInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        android.widget.ListView list = f.getView().findViewById(R.id.listview);
        // The wait lasts until the rows show the cashier and "bank_info" has been stored.
        settleUntil(() -> rows(list).contains("张店长") && !PrefsStore.getString(activity, "bank_info", "").isEmpty());
        assertTrue(rows(list).contains("800000001"));
        // a verified merchant: no 申请认证, 返回 stays; 认证说明 is not offered in this edition
        assertTrue(shown(activity, R.id.leftButton));
        assertFalse(shown(activity, TITLE_BUTTON));
        assertFalse(shown(activity, R.id.policyTxtView));

        // the settlement account (row 2) as the gateway holds it, bank included
        list.performItemClick(null, 2, 2);
        // Row 2 replaces the fragment in R.id.main; the bank name field is read only after
        // CheckSettlementFragment is in place.
        settleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof CheckSettlementFragment);
        assertEquals("示例银行", ((EditText) activity.findViewById(R.id.bank_name)).getText().toString());
        activity.finish();

        // under review: 申请认证 shows, and tapping it gives the service phone
        gateway.server().state.merchants.get("800000001").addProperty("status", "3");
        gateway.server().state.registrations.clear();
        ManageActivity review = open(0);
        settleUntil(() -> shown(review, TITLE_BUTTON));
        assertTrue(shown(review, R.id.leftButton));
        // Tapping the title button opens a dialog whose text is checked next.
        review.findViewById(TITLE_BUTTON).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("400-000-0000"));
    }

    @Test
    public void rulesRefuseThenTheChangeIsSentAndTheSavedPasswordFollows() {
        login(gateway);
        SecurePrefs prefs = new SecurePrefs(RuntimeEnvironment.getApplication(), "sharedpreferencesName");
        // "checkbox" set to true is the condition under which the saved "password" is expected to
        // follow the change.
        prefs.putBoolean("checkbox", true);
        ManageActivity activity = open(1);
        ChangPwdFragment f = (ChangPwdFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);

        // The refusals in order: the confirmation differs, the new password equals the old one,
        // "abc12" is refused, and the digits-only "654321" gets the same message as "abc12".
        assertEquals(activity.getString(R.string.pwd_not_same), submit(f, "123456", "abc123", "abc124"));
        assertEquals(activity.getString(R.string.pwd_no_same), submit(f, "abc123", "abc123", "abc123"));
        assertEquals(activity.getString(R.string.pwd_no_special), submit(f, "123456", "abc12", "abc12"));
        assertEquals(activity.getString(R.string.pwd_no_special), submit(f, "123456", "654321", "654321"));

        // The flag is static, so it is reset in finally to keep it from leaking into later tests.
        AppData.isPartnerHBuild = true;
        try {
            assertEquals(activity.getString(R.string.pwd_too_sample_xrcbank), submit(f, "123456", "abc12345", "abc12345"));
        } finally {
            AppData.isPartnerHBuild = false;
        }

        // A password that passes every rule is sent, and the screen finishes once the change is
        // accepted.
        submit(f, "123456", "abc123", "abc123");
        settleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("abc123", prefs.getString("password", ""));
    }

    @Test
    public void updatePageShowsTheLatestVersion() {
        login(gateway);
        ManageActivity activity = open(3);
        UpdateFragment f = (UpdateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        settleUntil(() -> f.loadingLayout.getVisibility() == View.GONE);
        // With the default seed the notice is shown and the update button hidden.
        assertEquals(View.VISIBLE, f.noticeText.getVisibility());
        assertEquals(View.GONE, f.updateButton.getVisibility());
        activity.finish();

        // a newer version: 确定 on the offer starts its download
        gateway.server().state.seed.getAsJsonObject("version").addProperty("ver_num", "999");
        // Raising ver_num and giving a down_url in the seed makes the next opening of the page
        // offer an update.
        gateway.server().state.seed.getAsJsonObject("version").addProperty("down_url", gateway.server().rootUrl() + "/files/pos.apk");
        ManageActivity offered = open(3);
        UpdateFragment g = (UpdateFragment) offered.getSupportFragmentManager().findFragmentById(R.id.main);
        settleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { // started before the offer
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.surebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the services started earlier are drained, the next started service is the
        // download.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PosService.class.getName(), download.getComponent().getClassName());
        // The filename extra is the last path segment of down_url with its leading slash.
        assertEquals("/pos.apk", download.getStringExtra("filename"));
        // Once the download is accepted, the update button becomes visible.
        assertEquals(View.VISIBLE, g.updateButton.getVisibility());
    }

    @Test
    public void gestureSwitchOpensSetupOrTheClosingCheck() {
        ManageActivity off = open(2);
        // With no stored gesture status, the switch opens the setup screen with type 0.
        off.findViewById(R.id.switcher).performClick();
        Intent setup = shadowOf(off).getNextStartedActivity();
        assertEquals(SetGesturePwdActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(0, setup.getIntExtra("type", -1));

        // Once "gesture_status" is stored as true, the switch opens type 1 with close set, the
        // check before closing.
        PrefsStore.putBoolean(off, "gesture_status", true);
        ManageActivity on = open(2);
        on.findViewById(R.id.switcher).performClick();
        Intent close = shadowOf(on).getNextStartedActivity();
        assertEquals(1, close.getIntExtra("type", -1));
        assertTrue(close.getBooleanExtra("close", false));
    }

    @Test
    public void webLoginTipShowsTheBackOfficeFromOrgan() {
        login(gateway);
        // Clearing the stored platform info makes the page ask the server again.
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "curr_platform_info", "");
        ManageActivity activity = open(4);
        WebLoginFragment f = (WebLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        String backOffice = gateway.server().rootUrl() + "/web/jump";
        settleUntil(() -> f.urlText.getText().toString().endsWith(backOffice));
        assertTrue(f.urlText.getText().toString().endsWith(backOffice));
        // The answer is also stored, so the pref afterwards contains the back-office path.
        assertTrue(PrefsStore.getString(activity, "curr_platform_info", "").contains("/web/jump"));
    }

    @Test
    public void languagePageShowsTheStoredChoicesAndOpensEach() {
        String[] locations = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.location);
        String[] languages = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.language);
        // Indexes 1 and 3 are stored, so the rows must show choices other than the first entries.
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "location", locations[1]);
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "language", languages[3]);
        ManageActivity activity = open(5);
        ListView list = activity.findViewById(R.id.listview);
        assertTrue(rows(list).contains(locations[1]) && rows(list).contains(languages[3]));

        list.performItemClick(null, 0, 0);
        settleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof LocationChoiceFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof LocationChoiceFragment);
        // After popping the back stack the list view is looked up again rather than reused.
        activity.getSupportFragmentManager().popBackStackImmediate();
        ListView again = activity.findViewById(R.id.listview);
        again.performItemClick(null, 1, 1);
        settleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof LanguageChoiceFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof LanguageChoiceFragment);
        ListView choices = activity.findViewById(R.id.listview);
        // Picking row 0 stores languages[0] at once, without a looper idle.
        choices.performItemClick(null, 0, 0);
        assertEquals(languages[0], PrefsStore.getString(activity, "language", ""));
    }

    @Test
    public void languageOnlyPageOpensLanguageChoiceFromItsOneRow() {
        // The static flag is reset in finally so other tests see the full page.
        AppData.languageOnly = true;
        try {
            ManageActivity activity = open(5);
            ListView list = activity.findViewById(R.id.listview);
            // With the flag set, the page shows one row only.
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof LanguageChoiceFragment);
        } finally {
            AppData.languageOnly = false;
        }
    }
}
