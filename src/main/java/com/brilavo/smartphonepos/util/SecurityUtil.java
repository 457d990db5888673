/*
 * Holds device security checks. One judges whether the current Wi-Fi looks unprotected, using the
 * saved configuration that matches the connected SSID. The other checks whether an su binary with
 * an executable owner bit exists in either system path, by listing it through a shell command.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class SecurityUtil {

    /**
     * A FileProvider lookup with this string only resolves if a provider with the same authority
     * is declared.
     */
    public static String getFileProviderAuthority(){
        return "com.brilavo.smartphonepos.sxnx.fileprovider";
    }

    /**
     * 判断当前打开的是否是开放性WIFI连接
     */
    public static boolean isConnectedToOpenWifi(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();

            List<WifiConfiguration> configuredNetworks =  wm.getConfiguredNetworks();
            String activeNetworkName = info.getSSID();
            // SSIDs of two or fewer characters, including an empty quoted name, skip the search
            // and fall through to the final true.
            if(activeNetworkName != null && activeNetworkName.length() > 2 ) {
                // getSSID can report the name wrapped in double quotes; stripping them lets it be
                // compared with the unquoted config name below.
                if (activeNetworkName.startsWith("\"") && activeNetworkName.endsWith("\"")) {
                    activeNetworkName = activeNetworkName.substring(1, activeNetworkName.length() - 1);
                }
                if (configuredNetworks != null && configuredNetworks.size() > 0) {
                    for (WifiConfiguration config : configuredNetworks) {
                        // Status 0 is WifiConfiguration.Status.CURRENT, so only the network
                        // currently in use is considered.
                        if (config == null  || config.status != 0) continue;
                        String ssid = null;
                        if (!TextUtils.isEmpty(config.SSID)) {
                            ssid = config.SSID;
                            if (config.SSID.startsWith("\"") && config.SSID.endsWith("\"")) {
                                ssid = config.SSID.substring(1, config.SSID.length() - 1);
                            }
                        }

                        if (!TextUtils.isEmpty(activeNetworkName) && !activeNetworkName.equalsIgnoreCase(ssid)) {
                            continue;
                        }

                        // The first matching config decides the result: bit 0 of
                        // allowedKeyManagement is KeyMgmt.NONE, and the method returns its
                        // negation.
                        return !config.allowedKeyManagement.get(0);
                    }

                }
            }
        } catch (Exception ex) {
        }

        // Reached when no config matches, the SSID is too short, or any exception (such as a
        // missing permission) is thrown.
        return true;
    }

    /**
     * 检查程序是否存在root权限访问
     */
    private static boolean hasSpecialPermission(String filePath) {
        Process process = null;
        BufferedReader in = null;
        try {
            String str = "ls -l " + filePath;
            process = Runtime.getRuntime().exec(str);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result = in.readLine();
            if (result != null && result.length() >= 4) {
                // In ls -l output such as -rwsr-xr-x, index 3 is the owner execute slot, which
                // holds x or s when set.
                char flag = result.charAt(3);
                if (flag == 's' || flag == 'x') {//所有者权限位为s或x
                    return true;
                }
            }
        } catch (IOException e) {
            // An IO failure, for example when ls cannot be run, is treated as not permitted.
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }



    /**
     * 判断设备是否被root
     */
    public static boolean isDeviceRooted() {
        File bin = new File("/system/bin/su");
        File xbin = new File("/system/xbin/su");
        // && binds tighter than ||, so each path is listed only when its own file exists, and the
        // xbin path is tried only when the bin check fails.
        return (bin.exists() && hasSpecialPermission("/system/bin/su")) || xbin.exists() && hasSpecialPermission("/system/xbin/su");
    }
}
