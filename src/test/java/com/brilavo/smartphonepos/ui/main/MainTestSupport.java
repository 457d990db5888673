package com.brilavo.smartphonepos.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.ui.account.InitializationActivity;
import com.brilavo.smartphonepos.ui.account.TerminalAtvFragment;
import com.brilavo.smartphonepos.ui.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Steps shared by the main-screen tests: log in against the stand-in, open the main screen, wait for replies. */
public final class MainTestSupport {

    private MainTestSupport() {
    }

    /** Runs the main looper until done holds (the stand-in's reply has been handled), at most 15 s. */
    public static void settleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    public static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The text of every dialog shown so far. */
    public static String dialogText() {
        StringBuilder sb = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            sb.append(textOf(dialog.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    /**
     * Logs the shop manager in and passes the first-install certificate step (SMS code), which leaves
     * the session (token, AES key, merchant key) in the settings; returns the setup screen at its activation step.
     */
    public static Activity login(GatewayRule gateway) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        com.brilavo.smartphonepos.util.PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "is_agree_protocol", true); // agreed on an earlier start
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneEditView)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.passwordEditView)).setText("123456");
        activity.findViewById(R.id.loginButton).performClick();
        settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        InitializationActivity setup = Robolectric.buildActivity(InitializationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        setup.findViewById(R.id.get).performClick();
        settleUntil(() -> setup.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
        ((EditText) setup.findViewById(R.id.code)).setText(gateway.smsCode(null));
        setup.findViewById(R.id.confirm).performClick();
        settleUntil(() -> setup.getSupportFragmentManager().findFragmentById(R.id.main) instanceof TerminalAtvFragment);
        return setup;
    }

    /** Logs in, then opens the main screen as the start does. */
    public static MainGroupActivity openMain(GatewayRule gateway) {
        login(gateway);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class);
        MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class, intent).setup().get();
        settleUntil(() -> mainPage(main) != null && mainPage(main).getView() != null);
        return main;
    }

    /** The home dashboard that the side menu's first entry shows in R.id.main. */
    public static MainPageFragment mainPage(MainGroupActivity main) {
        return (MainPageFragment) main.getSupportFragmentManager().findFragmentByTag("mainPageFragment");
    }

    /**
     * A finger's tap at the middle of the view, through the activity's window (down, held for holdMillis, up);
     * false when the view is not on the screen, so no finger can reach it.
     */
    public static boolean tap(Activity activity, View view, long holdMillis) {
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || x >= root.getWidth() || y >= root.getHeight()) {
            return false;
        }
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMillis));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return true;
    }
}
