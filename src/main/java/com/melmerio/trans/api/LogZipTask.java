/*
 * Zips one file or directory, resolved through OtaLogger.resolveDir, into a timestamped archive in
 * a fixed log folder. It then reports the archive path with sendResult type "L". A missing source
 * or a folder that cannot be created ends the task with only a log line. An IOException while
 * zipping deletes the archive path.
 */
package com.melmerio.trans.api;

import android.util.Log;

import util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Create zip file from given paths
 */
class LogZipTask implements Runnable {
    private final String sourcePath;
    private final String taskId;

    /**
     * Takes the source path and the request id that is echoed back in the result broadcast.
     */
    LogZipTask(String bbc, String rr) {
        this.sourcePath = bbc;
        taskId = rr;
    }

    @Override
    public void run() {
        String dest = "";
        String source = OtaLogger.resolveDir(sourcePath);
        List<File> files = new ArrayList<>();
        File f = new File(source);
        if (f.exists()) {
            files.add(f);
        } else {
            dest = "source = " + sourcePath + " ," + "文件不存在";
            Log.e("FileSer", dest);
            return;
        }

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String zUrl = "";
        String jj = sdf.format(date);

        // The file name joins the device info, a yyyyMMddHHmmss time and the package name with
        // underscores. A null device info becomes the text "null".
        zUrl = "/storage/sdcard0/log" + File.separator +
                SdkInitializer.getDeviceInfo() + "_" + jj +
                "_" + OtaLogger.packageName + ".zip";

        File bb = new File(zUrl);
        // oo stays true when the folder already exists, so only a failed mkdirs stops the task.
        boolean oo = true;
        if (!bb.getParentFile().exists()) {
            oo = bb.getParentFile().mkdirs();
        }
        if (!oo) {
            dest = "dest = " + zUrl + " ," + "mkdir failed";
            Log.e("FileSer", dest);
            return;
        }
        try {
            ZipUtils.zipFiles(files, bb, "for ota log");
            ZipUtils.listEntries(bb);
            OtaLogger.sendResult("L", taskId, zUrl);
        } catch (IOException e) {
            e.printStackTrace();
            FileStorage.deleteFile(zUrl);
        }
    }
}
