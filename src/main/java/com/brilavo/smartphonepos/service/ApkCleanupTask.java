/*
 * Deletes the t-linx.apk file under FileUtils.rootDir when it exists, as a Runnable that keeps the
 * PosService it was built with.
 */
package com.brilavo.smartphonepos.service;

import com.brilavo.smartphonepos.storage.FileUtils;

import java.io.File;

class ApkCleanupTask implements Runnable {
    final PosService service;

    ApkCleanupTask(PosService posService) {
        super();
        service = posService;
    }

    @Override
    public void run() {
        // The file name is appended with no separator, so the path is right only when rootDir ends
        // with one.
        String apkPath = (new StringBuilder()).append(FileUtils.rootDir).append("t-linx.apk").toString();
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }
}
