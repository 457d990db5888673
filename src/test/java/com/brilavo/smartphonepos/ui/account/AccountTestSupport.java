package com.brilavo.smartphonepos.ui.account;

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

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the account tests: waiting for the stand-in's replies, reading screens, logging in. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Runs the main looper while requests to the gateway stand-in come back. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String textOf(View view) {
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

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : textOf(dialog.getWindow().getDecorView());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The permissions the login screen asks for, as a user who allowed them. */
    static LoginActivity openLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Logs in on the login screen; returns that screen. */
    static LoginActivity login(String account, String password) {
        LoginActivity activity = openLogin();
        type(activity, R.id.phoneEditView, account);
        type(activity, R.id.passwordEditView, password);
        activity.findViewById(R.id.loginButton).performClick();
        settle();
        return activity;
    }

    /** First install: log in, then the SMS certificate step up to the main screen; returns the setup screen. */
    static InitializationActivity install(GatewayRule gateway) {
        Intent step6 = shadowOf(login("cashier01", "123456")).getNextStartedActivity();
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class, step6).setup().get();
        settle();
        activity.findViewById(R.id.get).performClick();
        settle();
        type(activity, R.id.code, gateway.smsCode(null));
        activity.findViewById(R.id.confirm).performClick();
        settle();
        return activity;
    }
}
