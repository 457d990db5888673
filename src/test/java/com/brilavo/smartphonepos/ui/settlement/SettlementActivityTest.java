package com.brilavo.smartphonepos.ui.settlement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainTestSupport;
import com.dorvotro.sdk.database.TransactionData;
import com.dorvotro.sdk.database.TransactionDataHandler;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import acquirer.AcquirerHost;

@RunWith(RobolectricTestRunner.class)
public class SettlementActivityTest {

    @Test
    public void theBuiltInTerminalSettlesItsBatchWithTheHostThenSignsIn() throws Exception {
        // Only the trace number and the amount are set on the sale; the amount is a string.
        TransactionData sale = new TransactionData();
        sale.setTrace("000001");
        sale.setAmount("2500");
        settleWithHost(sale);
    }

    @Test
    public void anEmptyBatchIsSettledToo() throws Exception {
        settleWithHost(); // a day without card sales: the batch holds no row
    }

    /** The built-in card terminal (master key loaded, settings pointing at the host) settles these sales. */
    private void settleWithHost(TransactionData... sales) throws Exception {
        // The host and the pinpad are given the same key string.
        AcquirerHost host = new AcquirerHost("0123456789ABCDEFFEDCBA9876543210");
        host.start(0);
        try {
            ServiceManager.getInstence().getPinpad().loadMainKey("0123456789ABCDEFFEDCBA9876543210");
            CommuParams params = new CommuParams();
            params.setIp("127.0.0.1");
            // The port is read after start(0), once the host has taken a free port.
            params.setPort(host.getPort());
            params.setTimeout(10);
            Commu.getInstence().setCommuParams(params);
            // init runs before the ids are set on the same singleton.
            GlobalTransData.getInstance().init(RuntimeEnvironment.getApplication());
            GlobalTransData.getInstance().setTerminalId("12345678");
            GlobalTransData.getInstance().setMerchantId("123456789012345");
            // With no arguments the loop inserts nothing, and the batch is empty.
            for (TransactionData sale : sales) {
                TransactionDataHandler.getInstance().getDao().insert(sale);
            }

            SettlementActivity activity = Robolectric.setupActivity(SettlementActivity.class);
            activity.findViewById(R.id.sureButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The first dialog asks whether to run the batch settlement; its surebutton starts it.
            assertTrue(MainTestSupport.dialogText().contains("是否进行批结算"));
            ShadowDialog.getLatestDialog().findViewById(R.id.surebutton).performClick();
            MainTestSupport.settleUntil(() -> MainTestSupport.dialogText().contains("批结算已完成，签到成功"));
            // The dialog text is passed as the failure message, so a failed run shows what the
            // screen said.
            assertTrue(MainTestSupport.dialogText(), MainTestSupport.dialogText().contains("批结算已完成，签到成功"));
        } finally {
            // Stopping the host in finally frees its port even when the settlement fails.
            host.stop();
        }
    }
}
