/*
 * Comparator that sorts log files newest first by creation time.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.model.LogFileData;

import java.util.Comparator;

class LogFileTimeComparator implements Comparator<LogFileData> {
    final UploadLogFragment fragment;

    LogFileTimeComparator(UploadLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(LogFileData logfiledata, LogFileData logfiledata1) {
        boolean flag = logfiledata.getCreateTime() < logfiledata1.getCreateTime();
        //创建时间较晚的文件排在前面（最近期）。
        if (logfiledata.getCreateTime() > logfiledata1.getCreateTime())
            return -1;
        // An older first argument gives 1 and equal times give 0; for example, times 200 and 100
        // return -1, so the file with time 200 sorts ahead.
        return ((flag) ? 1 : 0);
    }
}
