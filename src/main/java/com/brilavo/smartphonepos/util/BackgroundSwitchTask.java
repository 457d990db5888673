/*
 * Runs on the UI thread after an armed check fires. If onResume has not deactivated the task, it
 * shows a background toast, prefixed by the app name when any of the three AppData flags is set,
 * and drops the task from pendingTasks.
 */
package com.brilavo.smartphonepos.util;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

class BackgroundSwitchTask implements Runnable {
    final AntiHijackingManager.HijackCheckTask task;

    BackgroundSwitchTask(AntiHijackingManager.HijackCheckTask task) {
        this.task = task;
    }

    public void run() {
        if (task.active) {
            String text;
            if (AppData.brandedBuild || AppData.showAppNameInToast || AppData.prefixAppName) {
                text = task.activity.getString(ResourceLookup.getResourceId(R.string.class, "app_name")) + "已切换到后台";
            } else {
                text = "已切换到后台";
            }

            ToastUtil.show(task.activity, text);
            AntiHijackingManager.getInstance().pendingTasks.remove(task);
        }
    }
}
