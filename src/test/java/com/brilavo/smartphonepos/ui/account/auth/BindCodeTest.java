/*
 * Drives the collection-code page of ManageActivity against GatewayRule's fake server. After
 * login, row 5 of the manage list opens BindCodeFragment, which shows its notice while no code is
 * bound. The add button first goes through the camera permission request and then starts BarCode.
 * The scanned code must then appear on the server, in the list and in the payCode preference. With
 * hasRole308 set, a remark is saved and the code is unbound. Each step waits with settleUntil
 * because the fragment's server calls complete asynchronously.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.login;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.ui.sysmanage.ManageActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Collection QR codes from basic info: add (scanned), list, remark, unbind. */
@RunWith(RobolectricTestRunner.class)
public class BindCodeTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void addRemarkAndUnbindACode() {
        login(gateway);
        // With page 0, the fragment in R.id.main holds the list whose row 5 the test clicks to
        // reach BindCodeFragment.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ManageActivity.class).putExtra("page", 0);
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class, it).setup().get();
        ListView rows = manage.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.listview);
        rows.performItemClick(null, 5, 5);
        settleUntil(() -> manage.getSupportFragmentManager().findFragmentById(R.id.main) instanceof BindCodeFragment);
        BindCodeFragment bind = (BindCodeFragment) manage.getSupportFragmentManager().findFragmentById(R.id.main);
        // no code is bound to this terminal yet: the notice stands in place of the list
        settleUntil(() -> bind.getView().findViewById(R.id.listviewLayout).getVisibility() == View.INVISIBLE);
        assertFalse(((TextView) bind.getView().findViewById(R.id.notice)).getText().toString().isEmpty());
        ListView list = bind.getView().findViewById(R.id.listview);

        // the camera is not allowed yet: the app asks first, 确定 goes on to the system's request
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        bind.getView().findViewById(R.id.button).performClick();
        // The app's own dialog has to be confirmed before the system permission request is made;
        // the assertion below reads that request from the activity's shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.surebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(manage).getLastRequestedPermission().requestedPermissions[0]);
        // Once the permission is granted, the second tap skips the dialog and starts the scanner
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        bind.getView().findViewById(R.id.button).performClick();
        Intent scan = shadowOf(manage).getNextStartedActivity();
        assertEquals(BarCode.class.getName(), scan.getComponent().getClassName());
        // The scan comes back through onActivityResult as RESULT_OK with the code in the "code"
        // extra; the checks below expect it on the server, in the list and in payCode.
        shadowOf(manage).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "QR0001"));
        settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("QR0001", gateway.server().state.qrcodes.get("QR0001").get("qrc_id").getAsString());
        settleUntil(() -> PrefsStore.getString(manage, "payCode", "").contains("QR0001"));

        AppData.hasRole308 = true; // a manager where the build reads the roles
        try {
            // Row 0's view is built by the adapter itself, so its remark and unbind buttons act on
            // the QR0001 entry.
            View row = list.getAdapter().getView(0, null, list);
            row.findViewById(R.id.add_remark).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.content)).setText("前台");
            input.findViewById(R.id.surebutton).performClick();
            settleUntil(() -> "前台".equals(gateway.server().state.qrcodes.get("QR0001").get("qrc_remark").getAsString()));

            // The row is built again after the remark so that it reflects the adapter's current
            // data before the unbind button is checked.
            row = list.getAdapter().getView(0, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.unbind).getVisibility());
            row.findViewById(R.id.unbind).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.surebutton).performClick();
            // Once the only code is unbound, the list is empty again and the notice comes back;
            // the server's entry for QR0001 must be gone too.
            settleUntil(() -> bind.getView().findViewById(R.id.notice).getVisibility() == View.VISIBLE);
            assertFalse(gateway.server().state.qrcodes.containsKey("QR0001"));
        } finally {
            // hasRole308 is static, so it is reset even when an assertion fails; otherwise the
            // flag would carry over into later tests.
            AppData.hasRole308 = false;
        }
    }
}
