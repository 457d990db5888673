/*
 * Drives the settings screens in Robolectric and checks each choice where it lands: in SecurePrefs
 * "sharedpreferencesName", in AppData statics, in GlobalTransData, or on the GatewayRule server.
 * SettingParamsActivity shows a different page for each "type" extra, and most tests reopen a
 * screen to prove that the value was read back from storage. The log tests write a trade log with
 * LogUtil2, upload it through UploadLogFragment, and wait until the file is deleted before reading
 * the server's bugReports. The address test starts a second GatewayServer to check which server
 * receives the login.
 */
package com.brilavo.smartphonepos.ui.setting;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.login;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.dorvotro.sdk.tools.GlobalTransData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import gateway.GatewayServer;

/**
 * System switches kept in SecurePrefs across a restart of the screen, logs uploaded to /Bugreport;
 * print copies; the maintenance screen's server address, test print, card-terminal and acquirer parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Provides the gateway server that login() and the log uploads talk to; its server().state is
     * read in the assertions.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * Type 3 is the page that holds pushSwitchButton.
     */
    private static SettingParamsActivity openSystemSettings() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SettingParamsActivity.class).putExtra("type", 3);
        return Robolectric.buildActivity(SettingParamsActivity.class, it).setup().get();
    }

    @Test
    public void pushSwitchIsKeptAcrossRestart() {
        SettingParamsActivity first = openSystemSettings();
        // The switch starts selected, which matches the default of true read back from
        // "pushSwitch".
        assertTrue(first.findViewById(R.id.pushSwitchButton).isSelected());
        first.findViewById(R.id.pushSwitchButton).performClick();
        // The click writes the stored value at once, so no looper idle is needed before reading
        // it.
        assertFalse(new SecurePrefs(first, "sharedpreferencesName").getBoolean("pushSwitch", true));
        first.finish();

        // A new activity shows the stored value; the earlier one was finished so the two do not
        // share state.
        SettingParamsActivity again = openSystemSettings();
        assertFalse(again.findViewById(R.id.pushSwitchButton).isSelected());
    }

    @Test
    public void chosenElectronicSignatureIsShownOnReopen() {
        for (int pick = 0; pick < 2; pick++) { // 0 关闭电子签名, 1 开启电子签名
            Intent it = new Intent(RuntimeEnvironment.getApplication(), SettingParamsActivity.class).putExtra("type", 0);
            SettingParamsActivity activity = Robolectric.buildActivity(SettingParamsActivity.class, it).setup().get();
            activity.findViewById(R.id.elecSignEditText).performClick();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
            // The clicked position is the pick: 0 stores the closed option and 1 the open one, and
            // the label on the reopened page shows which.
            list.performItemClick(null, pick, pick);
            shadowOf(Looper.getMainLooper()).idle();
            activity.finish();

            SettingParamsActivity again = Robolectric.buildActivity(SettingParamsActivity.class, it).setup().get();
            String shown = ((EditText) again.findViewById(R.id.elecSignEditText)).getText().toString();
            assertEquals(pick == 1 ? "开启电子签名" : "关闭电子签名", shown);
        }
    }

    @Test
    public void printCopiesAreKeptAndApplied() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SettingParamsActivity.class).putExtra("type", 1);
        SettingParamsActivity activity = Robolectric.buildActivity(SettingParamsActivity.class, it).setup().get();
        activity.findViewById(R.id.printCountButton).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        // Position 1 in the copies list means two copies, as the three checks below show.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // One choice updates the static AppData.printCount, the stored "printCount" and the label
        // on screen together.
        assertEquals(2, AppData.printCount);
        assertEquals(2, (int) new SecurePrefs(activity, "sharedpreferencesName").getInt("printCount", 1));
        assertEquals("2", ((TextView) activity.findViewById(R.id.printCountView)).getText().toString());
    }

    @Test
    public void savedServerAddressIsWhereRequestsGo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Port 0 lets the second server take any free port; baseUrl() then reports the one it got.
        GatewayServer other = GatewayServer.fromStubs().start(0);
        try {
            SetSelfParamsActivity activity = Robolectric.buildActivity(SetSelfParamsActivity.class).setup().get();
            SetSelfParamsFragment f = (SetSelfParamsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
            // The fragment's fields are set only after its view is created, so they are waited for
            // before use.
            settleUntil(() -> f.serverEditText != null);
            f.serverEditText.setText(other.baseUrl());
            f.telEditText.setText("");
            // The save listener is called directly rather than through a button click.
            new SetSelfParamsSaveListener(f).onClick(null);

            assertEquals(other.baseUrl(), new SecurePrefs(app, "sharedpreferencesName").getString("serverUrlADDR", ""));
            // Clearing the static and reloading it proves that the address comes from storage, not
            // from memory.
            AppData.serverUrl = "";
            AppData.getInstance().updateServerUrl(app);
            assertEquals(other.baseUrl(), AppData.serverUrl);

            // The login must reach the newly saved server, so only that server records a session.
            login(gateway);
            assertFalse(other.state.sessions.isEmpty());
            assertTrue(gateway.server().state.sessions.isEmpty());

            f.serverEditText.setText("");
            // Saving an empty address leaves AppData.serverUrl on the earlier address.
            new SetSelfParamsSaveListener(f).onClick(null);
            assertEquals(other.baseUrl(), AppData.serverUrl);
        } finally {
            // The second server is stopped even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void nearWeekPicksTodaysTradeLogWhichIsUploadedThenDeleted() throws Exception {
        // Writing one line creates today's trade log; the filter takes the first file whose name
        // ends in _tradelog.log.
        LogUtil2.log(RuntimeEnvironment.getApplication(), "交易 1000");
        File dir = new File(LogUtil2.logDir);
        File log = dir.listFiles((d, name) -> name.endsWith("_tradelog.log"))[0];
        Intent it = new Intent(RuntimeEnvironment.getApplication(), UploadLogActivity.class).putExtra("path", dir.getPath());
        UploadLogActivity activity = Robolectric.buildActivity(UploadLogActivity.class, it).setup().get();
        UploadLogFragment f = (UploadLogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        // The near-week button chooses the logs to send before the submit listener is called.
        activity.findViewById(R.id.nearWeekButton).performClick();
        new LogSubmitClickListener(f).onClick(null);

        // The file is deleted after the upload, so its disappearance shows that the upload is
        // done.
        settleUntil(() -> !log.exists());
        assertFalse(log.exists());
        // The report's title names the file, and its content holds the logged amount.
        Map<String, String> report = gateway.server().state.bugReports.get(0);
        assertTrue(report.get("title").contains(log.getName()));
        assertTrue(report.get("content").contains("1000"));
    }

    @Test
    public void tradeLogLongerThanOneReadIsUploadedUnchanged() throws Exception {
        // 400 lines make the file longer than one read, as the test name says.
        for (int i = 0; i < 400; i++) {
            LogUtil2.log(RuntimeEnvironment.getApplication(), "交易成功 金额 1000 元 订单 " + i);
        }
        File dir = new File(LogUtil2.logDir);
        File log = dir.listFiles((d, name) -> name.endsWith("_tradelog.log"))[0];
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), UploadLogActivity.class).putExtra("path", dir.getPath());
        UploadLogActivity activity = Robolectric.buildActivity(UploadLogActivity.class, it).setup().get();
        UploadLogFragment f = (UploadLogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        activity.findViewById(R.id.nearWeekButton).performClick();
        new LogSubmitClickListener(f).onClick(null);

        settleUntil(() -> !log.exists());
        String content = gateway.server().state.bugReports.get(0).get("content");
        // The content arrives URL-encoded; once decoded it must equal the file byte for byte, so
        // no piece of it may be lost or repeated.
        assertEquals(text, java.net.URLDecoder.decode(content, "UTF-8"));
    }

    @Test
    public void clearingTheLoginCacheBeforeAnyLoginLeavesNoSession() {
        SetSelfParamsActivity activity = Robolectric.buildActivity(SetSelfParamsActivity.class).setup().get();
        // A token is stored although no login has happened.
        PrefsStore.putString(activity, "token", "t1");
        for (int i = 0; i < 2; i++) { // the second time over what the first one kept
            // Resetting before each click makes sure the checked toast comes from that click.
            ShadowToast.reset();
            activity.findViewById(R.id.clearCacheButton).performClick();
            assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        }
        // The stored token is cleared.
        assertEquals("", PrefsStore.getString(activity, "token", ""));
    }

    @Test
    public void testPrintPrintsTheBundledSample() {
        SetSelfParamsActivity activity = Robolectric.buildActivity(SetSelfParamsActivity.class).setup().get();
        AppData.printType = 8;
        // Counting pages before the click makes the check independent of pages printed by earlier
        // tests.
        int before = android.device.PrinterManager.getPrintedPages().size();
        activity.findViewById(R.id.printTestButton).performClick();
        settleUntil(() -> android.device.PrinterManager.getPrintedPages().size() > before);
        // Exactly one page is added by the test print.
        assertEquals(before + 1, android.device.PrinterManager.getPrintedPages().size());
    }

    @Test
    public void cardTerminalAndAcquirerParamsAreKept() {
        NailParamsActivity terminal = Robolectric.buildActivity(NailParamsActivity.class).setup().get();
        ((EditText) terminal.findViewById(R.id.merchanNameTypeView)).setText("测试商户");
        ((EditText) terminal.findViewById(R.id.merchantIdEditText)).setText("898000000000001");
        ((EditText) terminal.findViewById(R.id.terminalIdEditText)).setText("10000001");
        // Saving copies the typed merchant and terminal ids into GlobalTransData and finishes the
        // screen.
        terminal.findViewById(R.id.settingButton).performClick();
        assertEquals("898000000000001", GlobalTransData.getInstance().getMerchantId());
        assertEquals("10000001", GlobalTransData.getInstance().getTerminalId());
        assertTrue(terminal.isFinishing());

        NailParamsActivity comm = Robolectric.buildActivity(NailParamsActivity.class).setup().get();
        // The comm button switches to the acquirer page; the idle lets its fields appear before
        // they are filled.
        comm.findViewById(R.id.commSettingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) comm.findViewById(R.id.ipValueText)).setText("127.0.0.1");
        ((EditText) comm.findViewById(R.id.portValueText)).setText("9000");
        comm.findViewById(R.id.settingButton).performClick();
        SecurePrefs prefs = new SecurePrefs(comm, "sharedpreferencesName");
        assertEquals("127.0.0.1", prefs.getString("commu_ip", ""));
        // The port is stored as an int, not as the typed text.
        assertEquals(9000, (int) prefs.getInt("commu_port", 0));
    }

    @Test
    public void mistypedAcquirerPortIsNotStored() {
        NailParamsActivity comm = Robolectric.buildActivity(NailParamsActivity.class).setup().get();
        comm.findViewById(R.id.commSettingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) comm.findViewById(R.id.ipValueText)).setText("127.0.0.1");
        ((EditText) comm.findViewById(R.id.portValueText)).setText("90o0");
        comm.findViewById(R.id.settingButton).performClick();
        assertFalse(comm.isFinishing());
        // The screen stays open, and reading the port gives back the default 0, so nothing was
        // stored.
        assertEquals(0, (int) new SecurePrefs(comm, "sharedpreferencesName").getInt("commu_port", 0));
    }
}
