/*
 * Reads the debuggable system property, and stores or reads named byte entries through the SDK
 * security manager, which is fetched once when the class loads.
 */
package com.tormerix.utils;

import com.tormerix.log.LogUtil;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

public class PersistFileTools {
    private static PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private static final String PinOperateLog = "PinOperateLog";
    private static final String DEBUG ="ro.debuggable";

    public static boolean ifDebugMode(){
    	LogUtil.i(PersistFileTools.class, "ifDebugMode");
        String debug=AppUtil.getProp(DEBUG,"0");
        LogUtil.i(PersistFileTools.class, "debug = "+debug);
        // Only the exact value "1" means debug; a missing property falls back to "0" and gives
        // false.
        if(debug.equals("1")){
            return true;
        }else{
            return false;
        }
    }

    public static void addPersistLog(String value){
    }

    public static String getPersistLog(){
        return null;
    }


	/**
	 * A null name or null data returns false without calling the security manager; otherwise the
	 * result is true only when PedSetKeyEntry returns 0.
	 */
	public static boolean PersistSet(String userEntry, byte[] KeyEntry){
		AppTools.validateSdkVersion("2.0.17_20161222");
        if(userEntry==null){
            return false;
        }
        if(KeyEntry==null){
            return false;
        }
        boolean ret= (mPosSecManager.PedSetKeyEntry(userEntry,KeyEntry)==0);
        return ret;
	}

	public static byte[] PersistGet(String userEntry){
		AppTools.validateSdkVersion("2.0.17_20161222");
		PosByteArray array = new PosByteArray();
        // Returns the filled buffer on status 0 and null on any other status.
        if(mPosSecManager.PedGetKeyEntry(userEntry,array)==0){
			return array.buffer;
		}
		return null;
	}

}
