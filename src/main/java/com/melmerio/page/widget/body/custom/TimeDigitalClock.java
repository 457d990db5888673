/*
 * Extends the platform DigitalClock. On each attach it creates a Handler and a TimeTickRunnable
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

/**
 * Digital clock view that observes system settings and starts its tick
 * runnable when attached to a window.
 */
public class TimeDigitalClock extends android.widget.DigitalClock {
    /**
     * Observes changes to the system settings.
     */
    private SettingsObserver settingsObserver;




    Handler handler;
    Runnable ticker;
    boolean attached = false;


    public TimeDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {


        settingsObserver = new SettingsObserver();
        ContentResolver resolver = getContext().getContentResolver();
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

    }

    @Override
    protected void onAttachedToWindow() {
        // On attach the observer is restored first, then a new Handler bound to the attaching
        // thread's looper and a new ticker are made; calling run directly makes the first tick
        // happen inside onAttachedToWindow.
        attached = true;
        super.onAttachedToWindow();
        // This is null only after onDetachedFromWindow, because the constructor has already
        // registered an observer.
        if (settingsObserver == null) {
            settingsObserver = new SettingsObserver();
            getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        }
        handler  = new Handler();
        ticker = new TimeTickRunnable(this);
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Clearing the field is what lets the next attach register a fresh observer.
        if (settingsObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
    }

    /**
     * The new Handler ties onChange delivery to the looper of the thread that builds this view, so
     * construction needs a thread with a Looper.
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
