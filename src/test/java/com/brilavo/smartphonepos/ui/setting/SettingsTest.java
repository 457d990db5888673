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
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gateway.GatewayServer;

/** Jobs 6 and 9: system switches kept in SecurePrefs across a restart of the screen; the maintenance screen's server address. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    private static SettingParamsActivity openSystemSettings() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SettingParamsActivity.class).putExtra("type", 3);
        return Robolectric.buildActivity(SettingParamsActivity.class, it).setup().get();
    }

    @Test
    public void pushSwitchIsKeptAcrossRestart() {
        SettingParamsActivity first = openSystemSettings();
        assertTrue(first.findViewById(R.id.pushSwitchButton).isSelected());
        first.findViewById(R.id.pushSwitchButton).performClick();
        assertFalse(new SecurePrefs(first, "sharedpreferencesName").getBoolean("pushSwitch", true));
        first.finish();

        SettingParamsActivity again = openSystemSettings();
        assertFalse(again.findViewById(R.id.pushSwitchButton).isSelected());
    }

    @Test
    public void printCopiesAreKeptAndApplied() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SettingParamsActivity.class).putExtra("type", 1);
        SettingParamsActivity activity = Robolectric.buildActivity(SettingParamsActivity.class, it).setup().get();
        activity.findViewById(R.id.printCountButton).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, AppData.printCount);
        assertEquals(2, (int) new SecurePrefs(activity, "sharedpreferencesName").getInt("printCount", 1));
        assertEquals("2", ((TextView) activity.findViewById(R.id.printCountView)).getText().toString());
    }

    @Test
    public void savedServerAddressIsWhereRequestsGo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GatewayServer other = GatewayServer.fromStubs().start(0);
        try {
            SetSelfParamsActivity activity = Robolectric.buildActivity(SetSelfParamsActivity.class).setup().get();
            SetSelfParamsFragment f = (SetSelfParamsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
            settleUntil(() -> f.serverEditText != null);
            f.serverEditText.setText(other.baseUrl());
            f.telEditText.setText("");
            new SetSelfParamsSaveListener(f).onClick(null);

            assertEquals(other.baseUrl(), new SecurePrefs(app, "sharedpreferencesName").getString("serverUrlADDR", ""));
            AppData.serverUrl = "";
            AppData.getInstance().updateServerUrl(app);
            assertEquals(other.baseUrl(), AppData.serverUrl);

            login(gateway);
            assertFalse(other.state.sessions.isEmpty());
            assertTrue(gateway.server().state.sessions.isEmpty());

            f.serverEditText.setText("");
            new SetSelfParamsSaveListener(f).onClick(null);
            assertEquals(other.baseUrl(), AppData.serverUrl);
        } finally {
            other.stop();
        }
    }
}
