package com.brilavo.smartphonepos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.ProtocolActivity;
import com.brilavo.smartphonepos.ui.account.WelcomeInitActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start runner (README: {@code mvn -B -q test -Dtest=StartApp}): starts the gateway stand-in,
 * lets Robolectric build the Application (AppData) and the launcher activity as Android would,
 * follows the activities it starts, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomeInitActivity.class).setup().get();
        settle();
        StringBuilder out = new StringBuilder();
        Activity below = null;
        // Follows the hand-overs (splash -> login, and what login opens first) to the screen on top.
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            below = activity;
            activity = Robolectric.buildActivity(cls, next).setup().get();
            settle();
        }
        // A first start shows the protocol over the login screen: show it, agree as the user does, go on to login.
        if (activity instanceof ProtocolActivity) {
            out.append("=== screen: ").append(activity.getClass().getName()).append('\n');
            print(activity.getWindow().getDecorView(), out);
            out.append("=== agreed (").append(((Button) activity.findViewById(R.id.surebutton)).getText()).append(")\n");
            activity.findViewById(R.id.surebutton).performClick();
            settle();
            activity = below;
        }
        out.append("=== screen: ").append(activity.getClass().getName()).append('\n');
        print(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("=== dialog:\n");
            print(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    /** Runs the main looper while the app's requests to the stand-in come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String kind = view instanceof CheckBox ? "[checkbox " + (((CheckBox) view).isChecked() ? "x" : " ") + "] "
                    : view instanceof Button ? "[button] "
                    : view instanceof EditText ? "[input] " : "";
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null) {
                text = "(" + tv.getHint() + ")";
            }
            if (!text.isEmpty() || !kind.isEmpty()) {
                out.append(kind).append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
