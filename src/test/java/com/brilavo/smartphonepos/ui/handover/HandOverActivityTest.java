/*
 * Robolectric tests of the hand-over (shift change) screens and of the card terminal's key
 * download. The first runs from the main screen's back key through HandOverActivity and
 * DoHandOverActivity, then back to the main screen, which must start LoginActivity and finish. The
 * second builds the printed hand-over slip from a report passed as JSON and checks its amount
 * lines. The third runs a local AcquirerHost, points the terminal's communication settings at it,
 * downloads the master key through DoDownLoadMYActivity and then signs on with TransService,
 * expecting response code "00".
 */
package com.brilavo.smartphonepos.ui.handover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.LoginActivity;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.dorvotro.sdk.interfaces.OnSignListener;
import com.dorvotro.sdk.models.SignResult;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.dorvotro.sdk.transactions.TransService;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import acquirer.AcquirerHost;

@RunWith(RobolectricTestRunner.class)
public class HandOverActivityTest {

    /**
     * MainTestSupport takes this rule to log in and open the main screen against its server.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void handOverShowsShiftSummaryAndLogsOutToLogin() {
        MainGroupActivity main = MainTestSupport.openMain(gateway);
        // back on the home page opens the hand-over screen
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The hand-over screen is started for a result; its intent is used to build that screen.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the started activities are kept app-wide; start from an empty list
        }
        HandOverActivity handOver = Robolectric.buildActivity(HandOverActivity.class, open).setup().get();
        MainTestSupport.settleUntil(() -> handOver.findViewById(R.id.mGridView) != null);
        GridView grid = handOver.findViewById(R.id.mGridView);
        // The first grid item is expected to open the shift summary.
        grid.performItemClick(null, 0, 0);
        MainTestSupport.settleUntil(() -> shadowOf(handOver).peekNextStartedActivity() != null);
        Intent summary = shadowOf(handOver).getNextStartedActivity();
        assertEquals(DoHandOverActivity.class.getName(), summary.getComponent().getClassName());

        DoHandOverActivity doHandOver = Robolectric.buildActivity(DoHandOverActivity.class, summary).setup().get();
        MainTestSupport.settleUntil(() -> doHandOver.findViewById(R.id.sureButton) != null);
        // textOf gathers the visible texts under the window's root view, so one string can be
        // searched.
        String shown = MainTestSupport.textOf(doHandOver.getWindow().getDecorView());
        // the cashier and the shift's totals (no trades yet on the stand-in: 0.00, 0 trades)
        assertTrue(shown, shown.contains(AppData.getInstance().userInfo.getTrue_name()));
        assertTrue(shown, shown.contains("合计") && shown.contains("0.00") && shown.contains("0笔"));

        doHandOver.findViewById(R.id.sureButton).performClick();
        MainTestSupport.settleUntil(() -> shadowOf(doHandOver).peekNextStartedActivity() != null);
        Intent back = shadowOf(doHandOver).getNextStartedActivity();
        assertNotNull(back);
        // Confirming hands control back to the main screen by starting it again.
        assertEquals(MainGroupActivity.class.getName(), back.getComponent().getClassName());
        // the main screen, brought back on top, hands on to the login screen
        while (shadowOf(main).getNextStartedActivity() != null) {
            // as above
        }
        // Delivers the intent to the existing main screen as if it were brought back on top, which
        // must make it start the login screen and finish itself.
        new Instrumentation().callActivityOnNewIntent(main, back);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void handOverSlipNamesTheShiftsNetTotal() {
        UserInfoModel cashier = new UserInfoModel();
        cashier.setScr_id("1001");
        // Only the cashier id is set; the slip is built without any login.
        AppData.getInstance().userInfo = cashier;
        // two WeChat sales and no card: the slip's first amount line is the net total of the shift
        String report = "{\"income\":[{\"pmt_tag\":\"Weixin\",\"pmt_name\":\"微信支付\",\"currency\":\"CNY\","
                + "\"currency_sign\":\"¥\",\"trade_amount\":\"2000\",\"trans_count\":\"2\"}],\"refund\":[]}";
        // The report goes in as the "model" extra that the screen reads.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DoHandOverActivity.class).putExtra("model", report);
        DoHandOverActivity doHandOver = Robolectric.buildActivity(DoHandOverActivity.class, open).setup().get();
        DoHandOverFragment fragment = null;
        // Keeps the last DoHandOverFragment found among the activity's fragments.
        for (Fragment f : doHandOver.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof DoHandOverFragment ? (DoHandOverFragment) f : fragment;
        }
        // Builds the pages directly with a fixed time string and an empty list, bypassing
        // printing.
        List<CashPrintModel> pages = fragment.buildPrintPages(doHandOver, "2026-12-16 18:00:00", new ArrayList<>(), 1);
        String slip = PrintConstant.getData(pages.get(0), false);
        // trade_amount 2000 is in fen, so the net total reads 20.00, and the Weixin line shows the
        // count 2 after the amount.
        assertTrue(slip, slip.contains("实收合计:¥ 20.00\n"));
        assertTrue(slip, slip.contains("微信支付:¥ 20.00(2"));
        // The report has no card income, so no line with this label may appear.
        assertFalse(slip, slip.contains("银联"));
    }

    @Test
    public void masterKeyDownloadedWithTheBanksRandomLetsTheTerminalSignOn() throws Exception {
        AcquirerHost host = new AcquirerHost("0123456789ABCDEFFEDCBA9876543210");
        // start(0) with the later getPort() call lets the port be read back from the host instead
        // of being fixed.
        host.start(0);
        try {
            // the card terminal's communication settings point at the acquirer host
            CommuParams params = new CommuParams();
            params.setIp("127.0.0.1");
            params.setPort(host.getPort());
            params.setTimeout(10);
            Commu.getInstence().setCommuParams(params);
            // The terminal's identity is set on the global transaction data before the download
            // uses it.
            GlobalTransData.getInstance().init(RuntimeEnvironment.getApplication());
            GlobalTransData.getInstance().setTpdu("6000030000");
            GlobalTransData.getInstance().setTerminalId("12345678");
            GlobalTransData.getInstance().setMerchantId("123456789012345");

            DoDownLoadMYActivity download = Robolectric.setupActivity(DoDownLoadMYActivity.class);
            ((EditText) download.findViewById(R.id.editTextView)).setText(host.getTransportKey());
            download.findViewById(R.id.sureLoadButton).performClick();
            // Waits for either outcome so a failed download shows its dialog text in the assertion
            // instead of timing out.
            MainTestSupport.settleUntil(() -> MainTestSupport.dialogText().matches("(?s).*密钥下载(成功|失败).*"));
            assertTrue(MainTestSupport.dialogText(), MainTestSupport.dialogText().contains("密钥下载成功"));

            AtomicReference<String> signed = new AtomicReference<>();
            TransService.doSign(download, "01", new OnSignListener() {
                public void onStatus(int status, String message) {
                }

                public void onError(int code, String message) {
                    // Errors are stored with an E prefix so they can never equal the "00" expected
                    // from onFinish.
                    signed.set("E" + code);
                }

                public void onFinish(String code, String message, SignResult result) {
                    signed.set(code);
                }
            });
            MainTestSupport.settleUntil(() -> signed.get() != null);
            assertEquals("00", signed.get());
        } finally {
            // Stopped in finally so the host is shut down even when an assertion fails.
            host.stop();
        }
    }
}
