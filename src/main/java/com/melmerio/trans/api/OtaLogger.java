/*
 * Answers log requests from an OTA app. A request is a JSON file named after this package in a
 * fixed log folder. It is read at init and again whenever LogRequestReceiver gets a broadcast
 * carrying this package name. Type "F" lists a directory as JSON, and type "L" zips a path on a
 * new thread. Both reply with a broadcast tagged with type, id, body and package. init must run
 * first, because resolveDir and sendResult depend on appContext.
 */
package com.melmerio.trans.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melmerio.trans.api.jni.ByteUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To communicate with main ota application
 */
class OtaLogger {
    static String packageName = "";
    private static String otaAppId = "";
    private static Context appContext;
    private static BroadcastReceiver logReceiver = new LogRequestReceiver();

    /**
     * Relative paths go under the parent of the app's files directory, so "files/log" becomes
     * "<app data dir>/files/log". A null or empty path gives that parent, and absolute paths pass
     * through.
     */
    static String resolveDir(String dir) {
        String parent = appContext
                .getApplicationContext()
                .getFilesDir()
                .getParent();

        String f = "";
        if (dir == null || dir.length() == 0) {
            f = parent;
        } else if (dir.startsWith("/")) {
            f = dir;
        } else {
            f = parent +
                    File.separator +
                    dir;
        }
        return f;
    }

    /**
     * @param xx app context
     */
    public static void init(Context xx, String id) {
        appContext = xx.getApplicationContext();
        packageName = appContext.getPackageName();
        otaAppId = id;
        // Registering for this action is what lets LogRequestReceiver call processRequestFile
        // later. The immediate call handles a request file that already exists.
        appContext.registerReceiver(logReceiver,
                new IntentFilter("com.melmerio.ota.app.log"));
        processRequestFile();
    }

    static void uploadFileList(String dirPath, String dd) {
        String source = resolveDir(dirPath);
        File aa = new File(source);
        // Returns silently for a missing path, a plain file or an unlistable directory. Otherwise
        // each entry's name, time and size are stored as strings, with fileFlag "1" for files and
        // "0" for directories.
        if (!aa.exists()) return;
        if (aa.isFile()) return;
        File[] vv = aa.listFiles();
        if (vv == null) return;
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < vv.length; i++) {
                JSONObject ob = new JSONObject();
                File ff = vv[i];
                ob.put("fileName", ff.getAbsolutePath());
                ob.put("fileTimes", "" + ff.lastModified());
                ob.put("length", "" + ff.length());
                ob.put("fileFlag",
                        ff.isFile() ? "1" : "0");
                array.put(ob);
            }

            sendResult("F", dd, array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void startLogUpload(String llo, String mm) {
        new Thread(new LogZipTask(llo, mm)).start();
    }

    static void sendResult(String ty, String id, String mo) {
        Intent bb = new Intent();
        bb.putExtra("type", ty);
        bb.putExtra("id", id);
        bb.putExtra("body", mo);
        bb.putExtra("pkg", packageName);
        bb.setAction("com.melmerio.ota.app.done");
        // Before init, appContext is null and the result is dropped.
        if (appContext != null)
            appContext.sendBroadcast(bb);
    }

    static void processRequestFile() {

        int dd = 0;
        String id = "";
        String ix = "/storage/sdcard0/log" + File.separator +
                packageName + ".req.bin";
        int sl = FileStorage.getFileSize(ix);
        // A missing file has size 0 and ends processing here.
        if (sl == 0) return;
        byte[] tt = new byte[sl];
        byte[] lenBuf = new byte[4];
        // The whole file size is requested through the little-endian length buffer. The read is
        // used only if it returns 0 and reads the same count.
        ByteUtils.writeIntLE(lenBuf, sl);
        dd = FileStorage.readFile(ix, tt, 0, lenBuf);
        // The request file is deleted before its content is checked, so each file is handled at
        // most once, even if it fails to parse.
        FileStorage.deleteFile(ix);
        if (dd != 0) return;
        if (ByteUtils.readIntLE(lenBuf) != sl) return;
        // The bytes are decoded with the platform default charset.
        String ga = new String(tt);
        String ty = "";
        JSONObject oo = null;
        try {
            oo = new JSONObject(ga);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A missing type, id or body leaves "", "" or null. An unknown or empty type does nothing.
        try {
            ty = oo.getString("type");
        } catch (JSONException ff) {
        }
        try {
            id = oo.getString("id");
        } catch (JSONException ff) {
        }
        String mm = null;
        try {
            mm = oo.getString("body");
        } catch (JSONException ff) {
        }
        if (ty.contentEquals("F")) {
            uploadFileList(mm, id);
        } else if (ty.contentEquals("L")) {
            startLogUpload(mm, id);
        }
    }
}
