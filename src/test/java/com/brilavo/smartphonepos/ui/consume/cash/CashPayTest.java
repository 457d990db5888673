package com.brilavo.smartphonepos.ui.consume.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: cash received, change computed, too little refused. */
@RunWith(RobolectricTestRunner.class)
public class CashPayTest {

    private CashPayActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashPayActivity.class);
        intent.putExtra("money", "12.34");
        intent.putExtra("currency_sign", "¥");
        CashPayActivity activity = Robolectric.buildActivity(CashPayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CashPayFragment fragment(CashPayActivity activity) {
        return (CashPayFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CashPayFragment).findFirst().get();
    }

    @Test
    public void changeIsComputedAndOrderCommitted() {
        CashPayActivity activity = open();
        CashPayFragment pay = fragment(activity);
        pay.amountEditText.setText("20");
        pay.confirmHandler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.chargeTextView.getText().toString().contains("7.66"));
        pay.confirmHandler.sendEmptyMessage(1111);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("20.00", shadowOf(activity).getResultIntent().getStringExtra("xjsy"));
    }

    @Test
    public void tooLittleCashIsRefused() {
        CashPayActivity activity = open();
        CashPayFragment pay = fragment(activity);
        pay.amountEditText.setText("10");
        pay.confirmHandler.sendEmptyMessage(1111);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
