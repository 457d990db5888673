/*
 * Persists login and session data in two places: static methods keep JSON maps in PrefsStore keyed
 * by the stored scr_id, while instance methods use a private SharedPreferences file and pass login
 * info, user name and password through CryptoUtil. The map helpers parse with Gson type tokens and
 * reset or rebuild the stored value when it fails to parse. login records a gesture password in
 * PosDatabase. After clear, the instance methods that read prefs throw NullPointerException.
 */
package com.brilavo.smartphonepos.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.PosDatabase;
import com.brilavo.smartphonepos.model.LandModel;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UserPrefs {
    private Context context;
    private SharedPreferences prefs;

    public UserPrefs(Context context) {
        this.context = context;
        // Private mode limits the file to this app; every instance method shares this one file.
        this.prefs = context.getSharedPreferences("preferencesName", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the map has no entry for the current scr_id, when that entry is empty, or
     * when the JSON fails to parse; a parse failure also resets the whole preference to an empty
     * string.
     */
    public static String getOrdShopId(Context context) {
        String Bill = null;
        try {
            Type type = new ShopIdMapReadType().getType();
            Map<String, String> map = (Map) AppData.gson.fromJson(PrefsStore.getString(context, "ord_shop_id", ""), type);
            String scr_id = PrefsStore.getString(context, "scr_id", "");
            // For example, a stored {"7":"A1"} with scr_id 7 returns A1, while {"7":""} returns
            // null.
            if (!(map == null || !map.containsKey(scr_id) || ((String) map.get(scr_id)).length() <= 0)) {
                Bill = (String) map.get(scr_id);
            }
        } catch (JsonSyntaxException e) {
            PrefsStore.putString(context, "ord_shop_id", "");
            e.printStackTrace();
        }
        return Bill;
    }

    /**
     * Rewrites the whole map but changes only the current scr_id's entry, keeping the entries of
     * other ids. If the stored JSON fails to parse, it is replaced by a map holding only this
     * entry.
     */
    public static void saveOrdShopId(Context context, String bill) {
        try {
            Type type = new ShopIdMapWriteType().getType();
            Map<String, String> map = (Map) AppData.gson.fromJson(PrefsStore.getString(context, "ord_shop_id", ""), type);
            String scr_id = PrefsStore.getString(context, "scr_id", "");
            String json;
            if (map != null) {
                map.put(scr_id, bill);
                json = AppData.gson.toJson(map);
            } else {
                Map<String, String> nmap = new HashMap();
                nmap.put(scr_id, bill);
                json = AppData.gson.toJson(nmap);
            }
            PrefsStore.putString(context, "ord_shop_id", json);
        } catch (JsonSyntaxException e) {
            Map<String, String> nmap = new HashMap();
            nmap.put(PrefsStore.getString(context, "scr_id", ""), bill);
            PrefsStore.putString(context, "ord_shop_id", AppData.gson.toJson(nmap));
            e.printStackTrace();
        }
        LogUtil2.log(context, "setOrd_shop_id:" + bill + "_suc");
    }

    /**
     * Same lookup and reset rules as getOrdShopId, over the staff_start_time preference.
     */
    public static String getStaffStartTime(Context context) {
        String Bill = null;
        try {
            Type type = new StaffStartTimeReadType().getType();
            Map<String, String> map = (Map) AppData.gson.fromJson(PrefsStore.getString(context, "staff_start_time", ""), type);
            String scr_id = PrefsStore.getString(context, "scr_id", "");
            if (!(map == null || !map.containsKey(scr_id) || ((String) map.get(scr_id)).length() <= 0)) {
                Bill = (String) map.get(scr_id);
            }
        } catch (JsonSyntaxException e) {
            PrefsStore.putString(context, "staff_start_time", "");
            e.printStackTrace();
        }
        return Bill;
    }

    /**
     * Same per-scr_id update and parse-failure rebuild as saveOrdShopId, without the log line.
     */
    public static void saveStaffStartTime(Context context, String bill) {
        try {
            Type type = new StaffStartTimeMapType().getType();
            Map<String, String> map = (Map) AppData.gson.fromJson(PrefsStore.getString(context, "staff_start_time", ""), type);
            String scr_id = PrefsStore.getString(context, "scr_id", "");
            String json;
            if (map != null) {
                map.put(scr_id, bill);
                json = AppData.gson.toJson(map);
            } else {
                Map<String, String> nmap = new HashMap();
                nmap.put(scr_id, bill);
                json = AppData.gson.toJson(nmap);
            }
            PrefsStore.putString(context, "staff_start_time", json);
        } catch (JsonSyntaxException e) {
            Map<String, String> nmap = new HashMap();
            nmap.put(PrefsStore.getString(context, "scr_id", ""), bill);
            PrefsStore.putString(context, "staff_start_time", AppData.gson.toJson(nmap));
            e.printStackTrace();
        }
    }

    /**
     * Compares the stored token with a fixed 32-character value; an absent token reads as empty
     * and gives false.
     */
    public static boolean isDefaultToken(Context context) {
        return "12345678901234567890123456789012".equals(PrefsStore.getString(context, "token", ""));
    }

    public void clear() {
        this.prefs = null;
        this.context = null;
    }

    /**
     * Saves the staff number's gesture password with flag 1 only when it is non-empty and has no
     * repeated character; otherwise saves an empty password with flag 0. For example, 1235 is kept
     * and 1231 is replaced by an empty one.
     */
    public void login(LandModel lm) {
        boolean hasDup = false;
        PosDatabase dh = new PosDatabase(this.context);
        if (lm.getHandpw() != null && !lm.getHandpw().equals("")) {
            // A gesture password is only kept when no character repeats
            int i = 0;
            while (i < lm.getHandpw().length()) {
                char curChar = lm.getHandpw().charAt(i);
                i++;
                // Each character is compared with every later one; the inner loop stops at the
                // first repeat, but the outer loop runs to the end.
                for (int j = i; j < lm.getHandpw().length(); j++) {
                    if (curChar == lm.getHandpw().charAt(j)) {
                        hasDup = true;
                        break;
                    }
                }
            }
            if (!hasDup) {
                dh.saveGpwd(lm.getStaffno(), lm.getHandpw(), 1);
                return;
            }
        }
        dh.saveGpwd(lm.getStaffno(), "", 0);
    }

    /**
     * Blanks the second <br>-separated segment of the stored login info when there are more than
     * four segments and keeps the rest, so a<br>b<br>c<br>d<br>e becomes a<br><br>c<br>d<br>e.
     * With four or fewer segments, or when remark does not match and getLoginInfo returns null, an
     * empty string is saved and the stored info is cleared.
     */
    public void stripLoginInfoLine(String remark) {
        String loginInfo = getLoginInfo(remark);
        StringBuilder s = new StringBuilder();
        if (loginInfo != null && loginInfo.length() > 0) {
            String[] infos = loginInfo.split("<br>");
            if (infos.length > 4) {
                infos[1] = "";
                for (int i = 0; i < infos.length; i++) {
                    s.append(infos[i]);
                    // No separator follows the last segment, so the segment count is preserved.
                    if (infos.length != i + 1) {
                        s.append("<br>");
                    }
                }
            }
        }
        saveLoginInfo(s.toString());
    }

    public void setAutoLogin(boolean autoLogin) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("autoLogin", autoLogin);
        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit();
    }

    public String getLoginInfo(String remark) {
        // Only the length is logged, never the contents.
        String loginInfo = CryptoUtil.decrypt(this.prefs.getString("loginInfo", ""));
        Logger.logInfo("getLoginInfo", "length=" + loginInfo.length());
        String[] infos = loginInfo.split("<br>");
        // With a non-null remark the info is returned only if its first segment equals remark,
        // else null; a null remark returns it unchecked.
        return remark != null ? !remark.equals(infos[0]) ? null : loginInfo : loginInfo;
    }

    public void setHomeClick(boolean homeClick) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("homeClick", homeClick);
        editor.commit();
    }

    public boolean isHomeClick() {
        return this.prefs.getBoolean("homeClick", false);
    }

    public void saveAccountAmount(String amount) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Stored as the current user's mobile from AppData.landModel, a comma, then the amount, so
        // landModel must be set before this call.
        editor.putString("account_amount", AppData.landModel.getUmobile() + "," + amount);
        editor.commit();
    }

    public void saveLoginInfo(String loginInfo) {
        Logger.logInfo("saveLoginInfo", "length=" + (loginInfo == null ? 0 : loginInfo.length()));
        SharedPreferences.Editor editor = this.prefs.edit();
        // Null or empty info is stored as a plain empty string; anything else is encrypted first.
        editor.putString("loginInfo", (loginInfo == null || loginInfo.length() <= 0) ? "" : CryptoUtil.encrypt(loginInfo));
        editor.commit();
    }

    public void saveUserData(String userName) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Unlike the other savers, the name goes to encrypt with no empty check.
        editor.putString("userData", CryptoUtil.encrypt(userName));
        editor.commit();
    }

    public void saveUserPassword(String userPassword) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Requires a non-null password; an empty one is stored unencrypted as an empty string.
        editor.putString("userPassword", userPassword.length() > 0 ? CryptoUtil.encrypt(userPassword) : "");
        editor.commit();
    }
}
