package com.brilavo.smartphonepos.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.OrderItem;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Shared steps of the account tests: waiting for the stand-in's replies, reading screens, logging in. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Runs the main looper for a moment, for what the screen posts to itself. */
    static void settle() {
        settleUntil(() -> false, 500);
    }

    /** Runs the main looper until done holds (the stand-in's reply has been handled), at most 15 s. */
    static void settleUntil(BooleanSupplier done) {
        settleUntil(done, 15000);
    }

    private static void settleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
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

    /** The login screen of a user who agreed to the protocol and allowed the permissions it asks for. */
    static LoginActivity openLogin() {
        PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "is_agree_protocol", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Logs in on the login screen until it hands on; returns that screen. */
    static LoginActivity login(String account, String password) {
        LoginActivity activity = openLogin();
        type(activity, R.id.phoneEditView, account);
        type(activity, R.id.passwordEditView, password);
        activity.findViewById(R.id.loginButton).performClick();
        settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** First install: log in, then the SMS certificate step up to the activation step; returns the setup screen. */
    static InitializationActivity install(GatewayRule gateway) {
        Intent setupIntent = shadowOf(login("cashier01", "123456")).getNextStartedActivity();
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class, setupIntent).setup().get();
        settle();
        activity.findViewById(R.id.get).performClick();
        settleUntil(() -> activity.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
        type(activity, R.id.code, gateway.smsCode(null));
        activity.findViewById(R.id.confirm).performClick();
        settleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof TerminalAtvFragment
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** The system runs the start-up work (PosService init type 15) once a screen has asked for it. */
    static void runStartUp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] asked = {null};
        settleUntil(() -> {
            Intent service;
            while (asked[0] == null && (service = shadowOf(app).getNextStartedService()) != null) {
                OrderItem item = (OrderItem) service.getSerializableExtra("item");
                if (item != null && item.getUseType() == 15) {
                    asked[0] = service;
                }
            }
            return asked[0] != null;
        });
        if (asked[0] != null) {
            Robolectric.buildService(PosService.class, asked[0]).create().startCommand(0, 1);
        }
    }
}
