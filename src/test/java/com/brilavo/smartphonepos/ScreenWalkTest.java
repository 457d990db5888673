/*
 * Walks the app from the launcher to the checkout pay page using only touches and typed text,
 * against the in-process gateway set up by GatewayRule. Each screen is built only after the one
 * before it has started it: next() takes that started intent and builds the activity. touch()
 * first checks that the control is shown, sized and inside its window, then taps it. settleUntil
 * waits for server replies between steps. Services are not run on their own in Robolectric, so the
 * loop after the currency step starts PosService by hand until the main screen is opened.
 */
package com.brilavo.smartphonepos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.CurrencyChoiceFragment;
import com.brilavo.smartphonepos.ui.account.ProtocolActivity;
import com.brilavo.smartphonepos.ui.account.TerminalAtvFragment;
import com.brilavo.smartphonepos.ui.account.WelcomeInitActivity;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.ui.consume.PayConsumeFragment;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The way in on a phone of 360 x 740 dp, by touch from the launcher: protocol, login, the first-install
 * steps, the main screen and the checkout keypad. Each control is touched at its middle through its
 * window, so a control that is 0 px, off the screen or covered by another view fails the walk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-mdpi")
public class ScreenWalkTest {

    /**
     * Each test gets its own server and app settings that point at it, so login, the SMS code and
     * setup requests are answered locally.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void walkFromTheStartToThePayPageByTouch() throws Exception {
        // Granting these up front lets permission checks pass with no prompt in the way of the
        // walk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Activity welcome = Robolectric.buildActivity(WelcomeInitActivity.class).setup().get();
        // The welcome screen hands over only after its own work is done, so the walk waits until
        // it has started something.
        settleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Activity login = next(welcome);
        // On a first start, login opens the protocol on top of itself, so the next activity
        // started by login is expected to be ProtocolActivity.
        Activity protocol = next(login);
        assertTrue(protocol instanceof ProtocolActivity);
        touch(protocol, R.id.surebutton);
        // Agreeing finishes the protocol, and the login activity built before it stays the current
        // screen.
        assertTrue(protocol.isFinishing());

        ((EditText) login.findViewById(R.id.phoneEditView)).setText("13800138000");
        ((EditText) login.findViewById(R.id.passwordEditView)).setText("123456");
        touch(login, R.id.loginButton);
        settleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        FragmentActivity setup = (FragmentActivity) next(login);
        touch(setup, R.id.get);
        settleUntil(() -> setup.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
        ((EditText) setup.findViewById(R.id.code)).setText(gateway.smsCode(null));
        touch(setup, R.id.confirm);
        // The setup screen swaps the fragment in R.id.main for each step: the confirmed code leads
        // to the terminal step, which "later" skips, and then to the currency choice.
        settleUntil(() -> setup.getSupportFragmentManager().findFragmentById(R.id.main) instanceof TerminalAtvFragment);
        touch(setup, R.id.later);
        settleUntil(() -> setup.getSupportFragmentManager().findFragmentById(R.id.main) instanceof CurrencyChoiceFragment);
        touch(setup, R.id.confirm);
        ServiceController<PosService> service = null;
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s. Each start request for PosService is run on a single controller,
        // created on the first request, so later starts reach the same instance. The loop ends
        // when setup starts the main screen.
        while (shadowOf(setup).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (start.getComponent() != null && PosService.class.getName().equals(start.getComponent().getClassName())) {
                    service = service == null ? Robolectric.buildService(PosService.class, start).create() : service;
                    service.withIntent(start).startCommand(0, 1);
                }
            }
            settleUntil(() -> true);
            // Gives the background request threads time to answer before the next poll.
            Thread.sleep(50);
        }
        MainGroupActivity main = (MainGroupActivity) next(setup);
        settleUntil(() -> main.findViewById(R.id.goToCashButton) != null);
        Dialog question = ShadowDialog.getLatestDialog();
        // A dialog may open over the main screen when it starts. It is agreed to if it is showing,
        // so the walk goes on as a user would.
        if (question != null && question.isShowing()) {
            touch(question.getWindow().getDecorView(), R.id.surebutton);
        }
        touch(main, R.id.goToCashButton);
        ConsumeActivity consume = (ConsumeActivity) next(main);
        // Types 10.5 on the keypad before asking for payment.
        touch(consume, R.id.one);
        touch(consume, R.id.zero);
        touch(consume, R.id.dot);
        touch(consume, R.id.five);
        touch(consume, R.id.shouqian);
        settleUntil(() -> consume.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PayConsumeFragment && f.isVisible()));
        assertTrue("the pay page opens", consume.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PayConsumeFragment && f.isVisible()));
    }

    /** Builds the activity that this one started last. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity also takes the intent off the queue, so a later call only sees
        // newer starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " starts the next screen", intent);
        // Passing the intent keeps its extras. setup() runs the activity through create, start and
        // resume.
        Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settleUntil(() -> true);
        return started;
    }

    private static void touch(Activity activity, int id) {
        touch(activity.getWindow().getDecorView(), id);
    }

    /** A finger's tap at the middle of the control, given to its window: fails unless the control is pressed. */
    private static void touch(View window, int id) {
        View control = window.findViewById(id);
        String name = window.getResources().getResourceEntryName(id);
        // A control is only checked if it is found and it and all its parents are visible.
        assertTrue(name + " is shown", control != null && control.isShown());
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        // For example, a control at x = 300 that is 80 px wide in a 360 px window ends at 380 and
        // fails.
        assertTrue(name + " lies off the screen at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
        // The tap point is the control's centre in window coordinates: a 100 x 48 control at (20,
        // 600) is tapped at (70, 624).
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Inside a scrolling parent, a view only becomes pressed after the tap timeout, so 200 ms
        // of looper time lets that delayed pressed state happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Only the view that takes the DOWN event becomes pressed, so a view lying over the
        // control makes this fail.
        assertTrue(name + " is not reached by a touch", control.isPressed());
        // The UP event keeps the DOWN time, which completes the gesture as a click.
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settleUntil(() -> true);
    }
}
