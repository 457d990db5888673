/*
 * Maps drive-style paths to filesystem paths and wraps file existence, size, read and delete,
 * reporting integer result codes instead of exceptions. resolvePath treats "c:" as the configured
 * root and "s:" as an external SD card. The SD card is found once, at class load, by parsing the
 * output of the mount command. Paths without a drive go under the root. readFile passes its length
 * through a 4-byte little-endian buffer: the caller writes the requested count and gets back the
 * count actually read.
 */
package com.melmerio.trans.api;

import android.os.Environment;
import android.util.Log;

import com.melmerio.trans.api.constants.AppConstants;
import com.melmerio.trans.api.jni.ByteUtils;

import util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileStorage
{

    /**
     * Captured at class load from AppConstants.value. The "c:" branch of resolvePath uses this
     * snapshot, while bare relative paths call getRootDir and see the current value.
     */
    private static String rootDir = getDefaultRoot();
    private static String storageRoot = null;
    private static Map<String, Map<String, Object>> volumeCache = null;
 // 外置SD卡的路径
 	private static String extSdCardPath = null;

 	// 获得外置SD卡的路径
 	private static List<String> findExternalMounts() {
 		List<String> sds = new ArrayList<String>();
 		Runtime runtime = Runtime.getRuntime();
 		try {
 			// Runs the shell mount command and scans its output line by line. Any failure is
 			// swallowed and returns whatever was gathered so far.
 			Process process = runtime.exec("mount"); // 获取挂载信息列表
 			InputStream inputStream = process.getInputStream();
 			InputStreamReader inputStreamReader = new InputStreamReader(
 					inputStream);
 			BufferedReader bufferedReader = new BufferedReader(
 					inputStreamReader);
 			String line = "", mount = "";
 			while ((line = bufferedReader.readLine()) != null) {
 				if (line.contains("extSdCard")) { // 过滤出外置SD卡
 					String parts[] = line.split(" ");
 					// The mount point is the second space-separated field; for example, "dev
 					// /mnt/extSdCard vfat rw" gives "/mnt/extSdCard".
 					mount = parts[1];
	     // A match is kept only if that path is an existing directory.
	     if (new File(mount).isDirectory()) {
 						sds.add(mount);
 					}
 				}
 			}
 			inputStreamReader.close();
 		} catch (Exception e) {
 		}
 		return sds;
 	}


 	
 	static{
 		// When several mounts match, the loop leaves the last one in extSdCardPath. With none, the
 		// field stays null and every "s:" path resolves to null.
 		List<String>sds = findExternalMounts();
 		for (String sd : sds) { // 就是外置卡的根目录!
 			extSdCardPath = sd;
 		}
 	}
 	
    public static String getRootDir(){
    	return AppConstants.value;
    }

    private static String getDefaultRoot()
    {
		return AppConstants.value;
    }

	/**
	 * 判断文件是否存在
	 * @param sdcardPath
	 * @return
	 */
	
	private static boolean fileExists(String sdcardPath)
	{
		// Any exception from File is logged and reported as the file not existing.
		try
		{
			File f = new File(sdcardPath);
			if (!f.exists())
			{
				return false;
			}
		}catch (Exception e)
		{
			Log.e("123456", e.toString());
			return false;
		}
		return true;
	}
    
    /**
     * Returns 0 when done, 1 for a null name, 2 when the path cannot be resolved, 3 when the path
     * does not exist, and 10 on an exception. A directory path is left in place and still returns
     * 0.
     */
    public static int deleteFile(String logName)
    {
        try
        {
        	if( logName == null ) {
        		return 1;
        	}else if( (logName = resolvePath(logName)) == null ){
        		return 2;
        	}else if(!fileExists(logName)){
        		return 3;
            }else{
        		File f = new File(logName);
		        if( f.isFile() )
		        	f.delete();
    		}
        }catch( Exception e ) {
        	return 10;
        }
        
        return 0;
    }

    /**
     * Returns 0 on success and 1 on a bad path, a negative offset or an exception. Returns 2 when
     * the offset is at or past the end of the file and 3 when the file is missing. rlen holds the
     * requested length on entry and the number of bytes read on exit.
     */
    public static int readFile(String logName, byte[] buf, int offset, byte[] rlen) {
        int read_len;

        try{
        	if ((logName = resolvePath(logName)) == null) {
        		return 1;
        	}else if(!fileExists(logName)){
        		return 3;
        	}else if(offset<0){
        		return 1;
        	}else{
        		File print_File = new File(logName);
        		RandomAccessFile rf = new RandomAccessFile(print_File, "r");
        		try {
        		if(offset>=rf.length()) {
        			rf.close();
        			return 2;
        		}
        		read_len = ByteUtils.readIntLE(rlen);
        		// Clamps the request to the bytes left. For a 100-byte file with offset 90 and a
        		// request of 20, the read length becomes 10. An exact fit also takes this branch
        		// and gives the same number.
        		if((read_len + offset) >= rf.length())
        			read_len = (int) rf.length() - offset;
	            rf.seek(offset);
	            // RandomAccessFile.read may return fewer bytes than asked, and that count is what
	            // goes back into rlen.
	            read_len = rf.read(buf, 0, read_len);
	            rf.close();
	            ByteUtils.writeIntLE(rlen, read_len);
        		} finally {
        			// A second close on an already closed RandomAccessFile has no effect.
        			rf.close();
        		}
        	}
        }catch( Exception e ){
    		Logger.logError(e);
        	return 1;
        }

        return 0;
    }
    
    
    /**
     * Returns 0 for a null, unresolvable, missing or failing path, so an empty file and an error
     * look the same. Sizes are cast to int.
     */
    public static int getFileSize(String logName)
    {
        try
        {
        	if( logName == null ) {
        		return 0;
        	}else if( (logName = resolvePath(logName)) == null ){
        		return 0;
        	}else if(!fileExists(logName)){
        		return 0;
            }else{
            	File f = new File(logName);
                return (int)f.length();
    		}
        }catch( Exception e ) {
    		Logger.logError(e);
        }
        return 0;
    }
    
    // "c:" maps to the root directory, "s:" to the external SD card, "u:" is not supported
    private static String resolvePath(String path)
    {
        String cardId;
        String cardState = Environment.getExternalStorageState();
        String externalPath = Environment.getExternalStorageDirectory().getPath();
    	if( path == null ) {
    		return null;
    	}
    	
    	// Backslashes become slashes, so "C:\logs\a.txt" is handled like "C:/logs/a.txt".
    	path = path.trim();
    	path = path.replace('\\', '/');
    	
    	// A path shorter than two characters throws StringIndexOutOfBoundsException. Each caller
    	// catches this and reports it as an error code.
    	char firstChar = path.charAt(0);
    	if(path.charAt(1) == ':')
    	{
    		firstChar = path.charAt(0);
    		// Only the drive letters u, s and c pass, in either case, and "u:" is rejected right
    		// after.
    		if( !(firstChar=='u'||firstChar=='U'||firstChar=='s'||firstChar=='S'||firstChar=='c'||firstChar=='C'))
    			return null;
    		if( firstChar=='u'||firstChar=='U')
    			return null;

    		String resolvePath=null;
    		
    		if(firstChar=='s'||firstChar=='S'){
    			//扩展的sdcard
    			if(extSdCardPath==null)
    				return null;
    		}
    		
    		if(firstChar=='s'||firstChar=='S'){
    			cardId = extSdCardPath;
    		}else if(firstChar=='c'||firstChar=='C'){
    			// With a root of "/data/app", both "c:/x.bin" and "c:x.bin" become
    			// "/data/app/x.bin": the second form gets a separator added.
    			if( path.charAt(2)=='/' ) {
    				cardId = rootDir;
    			}else {
    				cardId = rootDir + File.separator;
    			}
    			return cardId+path.substring(2, path.length());
    		}else{
        		return null;
    		}
    		// Only "s:" paths reach this point, and they are joined to the SD card path with the
    		// same slash rule.
    		if(path.charAt(2)=='/')
    			resolvePath = cardId+path.substring(2, path.length());
    		else
    			resolvePath = cardId+"/"+path.substring(2, path.length());
    		return resolvePath;
    	}else{
    		// Without a drive prefix, absolute paths pass through unchanged and relative paths go
    		// under getRootDir.
    		firstChar = path.charAt(0);
    		if( firstChar != '/' ){
    			path = getRootDir() + File.separator + path;
    		}
   		return path;
    	}
    }
}
