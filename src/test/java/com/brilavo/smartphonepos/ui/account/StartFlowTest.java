/*
 * Walks the app's start screens under Robolectric. The splash starts LoginActivity and finishes
 * itself. On the first start, login opens ProtocolActivity. Agreeing stores is_agree_protocol, and
 * a later login then starts nothing. Refusing starts ExitActivity with a cleared task, and that
 * activity finishes at once. With the flag already set, login shows a storage dialog whose confirm
 * asks only for permissions the manifest declares. SuccessPage must close itself after two seconds
 * on the main looper's clock.
 */
package com.brilavo.smartphonepos.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The splash hands over to login, which asks for storage; the first start asks for the protocol: agree
 * is kept, refuse exits.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void splashHandsOverToLogin() {
        // setup runs create, start and resume, and the handover is checked right after it with no
        // extra idling.
        WelcomeInitActivity splash = Robolectric.buildActivity(WelcomeInitActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartAsksForTheProtocolOnce() {
        // No is_agree_protocol flag is stored yet, so this login must start the protocol screen.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent protocol = shadowOf(first).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        // ProtocolActivity is built from the intent login produced, so it gets the same extras the
        // app would pass.
        ProtocolActivity agree = Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get();
        agree.findViewById(R.id.surebutton).performClick();
        assertTrue(PrefsStore.getBoolean(agree, "is_agree_protocol", false));
        assertTrue(agree.isFinishing());

        // The second login in the same test reads the stored flag. It must start nothing and stay
        // open.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(second.isFinishing());
    }

    @Test
    public void storagePromptAsksTheSystemForADeclaredPermission() throws Exception {
        // Setting the flag first keeps the protocol screen out of the way so that the storage
        // dialog is shown.
        PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "is_agree_protocol", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountTestSupport.settle();
        Button sure = ShadowDialog.getLatestDialog().findViewById(R.id.surebutton);
        // The expected label is compared as text.
        assertEquals("确定", sure.getText().toString());
        sure.performClick();
        AccountTestSupport.settle();
        // Every permission in the last request must appear in the manifest's requestedPermissions.
        // A permission that is asked for but not declared fails containsAll.
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        String[] declared = login.getPackageManager().getPackageInfo(login.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(declared).containsAll(Arrays.asList(asked)));
    }

    @Test
    public void refusingTheProtocolExits() {
        // Built without an intent, since refusing needs no extras.
        ProtocolActivity refuse = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        refuse.findViewById(R.id.canclebutton).performClick();
        Intent exit = shadowOf(refuse).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The flag is tested with a bit mask because other intent flags may be set as well.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Only create is run: ExitActivity must already be finishing after onCreate.
        Activity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).create().get();
        assertTrue(exitActivity.isFinishing());
    }

    @Test
    public void successNoticeClosesAfterTwoSeconds() {
        // The fragment extra is set to withdraw.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SuccessPage.class).putExtra("fragment", "withdraw");
        SuccessPage page = Robolectric.buildActivity(SuccessPage.class, it).setup().get();
        assertFalse(page.isFinishing());
        // idleFor moves the paused main looper's clock forward two seconds and runs the tasks that
        // fall due. The check before it shows the page was still open until then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
    }
}
