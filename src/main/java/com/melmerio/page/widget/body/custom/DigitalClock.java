/*
 * Extends the platform DigitalClock. On each attach it creates a Handler and a DateTickRunnable
 * bound to this view, then runs the runnable once immediately. A ContentObserver on every system
 * setting is registered from the constructor, dropped on detach and registered again on the next
 * attach, so at most one stays registered. The observer's onChange does nothing.
 */
package com.melmerio.page.widget.body.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Digital clock view that observes system settings and starts its tick
 * runnable when attached to a window.
 */
public class DigitalClock extends android.widget.DigitalClock {

    Calendar calendar;


    Handler handler;
    Runnable ticker;
    boolean attached = false;

    /**
     * Observes changes to the system settings.
     */
    private SettingsObserver settingsObserver;

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {


        // calendar has no field initializer, so this check creates it exactly once per view.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        settingsObserver = new SettingsObserver();
        ContentResolver resolver = getContext().getContentResolver();
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

    }

    @Override
    protected void onAttachedToWindow() {
        // attached, handler and ticker are package-visible, and each attach replaces them; the new
        // Handler binds to the looper of the thread doing the attach.
        attached = true;
        super.onAttachedToWindow();
        handler  = new Handler();
        ticker = new DateTickRunnable(this);
        // run is called directly rather than posted, so the first tick happens synchronously
        // inside onAttachedToWindow.
        ticker.run();
        // This is null only after onDetachedFromWindow, because the constructor has already
        // registered an observer.
        if (settingsObserver == null) {
            settingsObserver = new SettingsObserver();
            getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (settingsObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
    }

    /**
     * The new Handler in the constructor ties onChange delivery to the looper of the thread that
     * builds the view, so construction needs a thread with a Looper, such as the UI thread.
     */
    private class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }
}
