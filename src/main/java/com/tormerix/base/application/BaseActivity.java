/*
 * Gives activities an idle timeout. A delayed handler message calls handlerTimeoutMsg, which
 * finishes the activity unless a subclass overrides it. Touches, key releases, resumes and
 * activity results restart the countdown. The length comes from the terminal parameters' idle
 * seconds read in onCreate, or from setTimeoutSec. Pausing, saving state, leaving or destroying
 * the activity drops the pending message, so no timeout fires while the activity is not in front.
 */
package com.tormerix.base.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tormerix.define.TermParam;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.GlobalTransData;

public class BaseActivity
        extends Activity {
    private static final int MSG_TIME_OUT = 30;
    protected GlobalTransData mApp;
    /**
     * Built with no Looper argument, so it binds to the looper of the thread constructing the
     * activity, and timeouts run on that thread.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            // The literal 30 equals MSG_TIME_OUT; messages with any other code are ignored.
            if (message.what == 30) {
                handlerTimeoutMsg();
            }
        }
    };
    /**
     * Stays 0 when no terminal parameters exist; 0 starts no timeout.
     */
    private long mTimeoutSec = 0L;

    /**
     * Runs for every touch before any view consumes it, so any tap restarts the countdown;
     * onTouchEvent below only sees touches that no view handled.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        resetTimeOut();
        return super.dispatchTouchEvent(event);
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    protected long getTimeoutSec() {
        return this.mTimeoutSec;
    }

    /**
     * Default reaction when the idle time expires; a subclass can override it to do something
     * other than finish.
     */
    protected void handlerTimeoutMsg() {
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        resetTimeOut();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mApp = GlobalTransData.getInstance();
        TermParam mTerm = this.mApp.mTerm;
        if (mTerm != null) {
            // The idle timeout arrives as a string; a non-numeric value makes Long.parseLong throw
            // NumberFormatException, and creation fails.
            this.mTimeoutSec = Long.parseLong(mTerm.getIdleTimeoutSec());
        }
        setRequestedOrientation(5);
    }

    protected void onDestroy() {
        LogUtil.i(getClass(), "onDestroy");
        this.mHandler.removeMessages(30);
        super.onDestroy();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.i(getClass(), "onKeyUp" + keyCode);
        resetTimeOut();
        return super.onKeyUp(keyCode, event);
    }

    protected void onPause() {
        LogUtil.i(BaseActivity.class, "onPause");
        // Stopping the countdown here keeps a paused activity from finishing in the background;
        // onResume starts it again.
        this.mHandler.removeMessages(30);
        super.onPause();
    }

    protected void onResume() {
        LogUtil.i(getClass(), "onResume");
        resetTimeOut();
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.i(getClass(), "onSaveInstanceState");
        this.mHandler.removeMessages(30);
        super.onSaveInstanceState(outState);
    }

    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.i(getClass(), "onTouchEvent");
        resetTimeOut();
        return super.onTouchEvent(event);
    }

    protected void onUserLeaveHint() {
        LogUtil.i(getClass(), "onUserLeaveHint");
        this.mHandler.removeMessages(30);
        super.onUserLeaveHint();
    }

    /**
     * Dropping any queued timeout first keeps only one countdown alive; for example 60 seconds
     * becomes a 60000 ms delay, and 0 seconds starts none.
     */
    public void resetTimeOut() {
        this.mHandler.removeMessages(30);
        if (this.mTimeoutSec > 0) {
            this.mHandler.sendEmptyMessageDelayed(30, this.mTimeoutSec * 1000L);
        }
    }

    public void setTimeoutSec(long mTimeoutSec) {
        // The value is stored before resetTimeOut because that method reads the field; 0 or a
        // negative value only cancels the pending countdown.
        this.mTimeoutSec = mTimeoutSec;
        LogUtil.i(getClass(), "setTimeoutSec" + mTimeoutSec);
        resetTimeOut();
    }
}
