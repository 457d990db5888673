/*
 * Detects when the app leaves the foreground by arming a two-second timer in each onPause and
 * disarming all armed timers in the next onResume. A timer that fires while still armed posts a
 * BackgroundSwitchTask to the UI thread, which shows a toast. The single shared instance owns one
 * Timer and the pendingTasks list: onPause adds to it, onResume empties it, and
 * BackgroundSwitchTask removes from it. The check relies on the next activity's onResume arriving
 * within the two seconds.
 */
package com.brilavo.smartphonepos.util;

import android.app.Activity;
import android.os.Build;

import com.brilavo.smartphonepos.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//备注: 通过使用此类,避免被其他程序劫持
public class AntiHijackingManager {

    private Timer timer = null;

    /**
     * Lazily created by getInstance and shared by every activity and by BackgroundSwitchTask.
     */
    private static AntiHijackingManager instance;

    /**
     * Only onPause honours this flag; onResume still clears pending tasks while disabled.
     */
    private boolean disabled;

    List<HijackCheckTask> pendingTasks = null;

    private AntiHijackingManager(){
        pendingTasks = new ArrayList<>();
        timer = new Timer();
    }


    public static AntiHijackingManager getInstance() {
        if (instance == null){
            instance = new AntiHijackingManager();
        }

        return instance;
    }

    public void onPause(Activity activity) {
        if (disabled) return ;

        Logger.logInfo("haha","Anti_hijackingUtils:" + activity.getLocalClassName() + "_onPause");
        // On other brands every pause arms a check; for the brand tested below, only an activity
        // near the top of the stack does.
        boolean b = true;
        if ("Xiaomi".equals(Build.BRAND)) {
            List<Activity> activtyList = AppData.getActivityStack();
            // Only the last two stack entries are examined. With stack [A, B, C], pausing B gives
            // no match at i=2 and a match at i=1, so b is true; pausing A leaves b false and no
            // task is armed. An empty stack gives currentIdx -1, so i is negative throughout and b
            // ends false.
            int currentIdx = activtyList.size() - 1;

            //小米手机只在该活动位于活动列表最上两层时计时
            for (int i = currentIdx; i >= currentIdx -1; i--) {
                if (i >= 0 && activity == activtyList.get(i)) {
                    b = true;
                    break;
                } else {
                    b = false;
                }
            }
        }
        if (b) {
            HijackCheckTask task = new HijackCheckTask(activity);
            pendingTasks.add(task);
            // The task stays scheduled even if onResume later disarms it; it still fires, but
            // BackgroundSwitchTask then does nothing.
            timer.schedule(task, 2000L);
        }
        Logger.logInfo("antihi","onPause");

    }

    /**
     * Runs on the Timer's thread, so it only posts work to the UI thread. active is read later, on
     * the UI thread, so a resume that lands before the posted runnable executes still suppresses
     * the toast.
     */
    class HijackCheckTask extends TimerTask {

        public HijackCheckTask(Activity a) {
            activity = a;
        }

        Activity activity;
        boolean active = true;

        public void setActive(boolean val) {
            active = val;
        }

        public void run() {
            //The toast have to show on UI thread
            activity.runOnUiThread(new BackgroundSwitchTask(this));
        }
    }


    public void setDisabled(boolean val){
        this.disabled = val;
    }

    public void onResume(Activity activity) {
        Logger.logInfo("haha","Anti_hijackingUtils:" + activity.getLocalClassName() + "_onPause");
        // Deactivates every pending task, not just the one from the matching pause, since any
        // resume means the app is in front again.
        if (pendingTasks.size() > 0) {
            while (pendingTasks.size() > 0) {
                pendingTasks.get(0).setActive(false);
                pendingTasks.remove(0);
            }
        }

        Logger.logInfo("antihi","onResume");

    }

}
