/*
 * Image and file helpers: downscaling and recompressing bitmaps in memory, decoding an image file
 * at reduced resolution, saving a bitmap as PNG, hashing a file with MD5, setting permissions
 * across a file tree through the chmod command, and appending timestamped lines to a log file on
 * external storage. compressBitmap picks an integer sample size from the JPEG bounds, decodes at
 * that size in RGB_565, recycles its input, and then passes the result to compressToQuality, which
 * re-encodes at falling JPEG quality. decodeSampledBitmap also reads the bounds first and asks
 * calculateInSampleSize for the divisor. getFileMd5 returns an empty string on failure, while
 * saveBitmap, chmodRecursive and writeLog print the exception and return.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileUtil {
    //计算图片采样压缩比例
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Takes the smaller of the two rounded ratios, so the decoded image stays about as large
        // as the requested box in at least one side. Example: 3000 wide by 4000 tall against
        // 720x1280 gives heightRatio round(3.125) = 3 and widthRatio round(4.17) = 4, so the
        // result is 3. An image that already fits returns 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    
    public static Bitmap compressBitmap(Bitmap bitmap){
    	                  // Target box of 480 wide by 800 tall; the image's longer side picks
    	                  // which limit applies.
    	                  int height = 800;
                          int width = 480;
                         ByteArrayOutputStream baos = new ByteArrayOutputStream();
                         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);           
                         // The integer division makes this true only from 1025 KB up (1,049,600
                         // bytes); such JPEGs are re-encoded at quality 50 before the bounds are
                         // measured.
                         if (baos.toByteArray().length / 1024 > 1024) {
                          baos.reset();
                          bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos); 
                         }
                         ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                         BitmapFactory.Options newOpts = new BitmapFactory.Options();
                         newOpts.inJustDecodeBounds = true;
                         // Bounds-only pass: with inJustDecodeBounds set, only outWidth and
                         // outHeight are filled in.
                         Bitmap bitmap2 = BitmapFactory.decodeStream(isBm,null,newOpts);
                         newOpts.inJustDecodeBounds = false;
                         int w = newOpts.outWidth;
                         int h = newOpts.outHeight;
                         int be = 1;
                         if (w >= h&& w> width) {
                          // Truncating division, e.g. 1200 wide by 900 tall gives 1200 / 480 =
                          // 2.5, so a divisor of 2; a square image takes this width branch.
                          be = (int) (newOpts.outWidth / (float) width);
                         }else if (w < h && h> height){
                          be =(int) (newOpts.outHeight / (float) height);
                         }
                         if (be <= 0){
                          be = 1;
                         }
                         newOpts.inSampleSize = be;
                         newOpts.inPreferredConfig = Bitmap.Config.RGB_565;    
                         // A fresh stream is needed because the bounds pass consumed the first
                         // one.
                         isBm = new ByteArrayInputStream(baos.toByteArray());
                         bitmap2 = BitmapFactory.decodeStream(isBm, null,newOpts);
                         Logger.logInfo("image isRecycle",(bitmap2!=bitmap)+"  "+(!bitmap.isRecycled()));
                         // The caller's bitmap is recycled once a separate decoded copy exists, so
                         // callers must not draw or reuse it after this call.
                         if(bitmap2!=bitmap&&!bitmap.isRecycled()){
                        	 Logger.logInfo("image isRecycle","");
                        	 bitmap.recycle();
                         }
                         return compressToQuality(bitmap2);//压缩好比例大小后再进行质量压缩
    }

    private static Bitmap compressToQuality(Bitmap bm){
        // Target of 100 KB. The loop encodes at the current quality and then lowers it by 10, so
        // its first pass repeats quality 100. It stops at the first result of 100 KB or less by
        // integer KB, or after the pass at quality 0. bm itself is not recycled.
        int quality = 100;
         int size = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
    
        while (baos.toByteArray().length / 1024 > size && quality >= 0) { //循环判断如果压缩后图片是否大于size kb,大于继续压缩         
            baos.reset();//重置baos即清空baos
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality-=10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Decodes the last encoding into a new bitmap that is separate from bm.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /***
     * 获取文件MD5值
     * @param filePath 文件路径
     * @return MD5值
     */
    public static String getFileMd5(String filePath) {
        FileInputStream fs = null;
        try {
            // 缓冲区大小（这个可以抽出一个参数）
            int bufferSize = 1024;
            File file = new File(filePath);
            // JCA algorithm names ignore case, so "md5" selects MD5.
            MessageDigest messageDigest =  MessageDigest.getInstance("md5");
            fs = new FileInputStream(file);
            byte[] buffer = new byte[bufferSize];// buff缓冲区（byte字节）
            int len = 0;
            // Reads the file in 1 KB chunks, so a file of any size is hashed without loading it
            // whole; read returns -1 at end of file.
            while ((len = fs.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            byte[] md5Bytes = messageDigest.digest();
            StringBuffer hexValue = new StringBuffer();
            for (byte md5Byte : md5Bytes) {
                int val = ((int) md5Byte) & 0xff;
                if (val < 16) { // 如果小于16，那么val值的16进制形式必然为一位，因为十进制0,1...9,10,11,12,13,14,15 对应的 16 进制为 0,1...9,a,b,c,d,e,f;此处高位补0
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();

        } catch (Exception e) {
            // Any failure, including a missing file, gives the empty string instead of an
            // exception.
            e.printStackTrace();
            return "";
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveBitmap(Bitmap bitmap, String saveFullPath) {
        File file = new File(saveFullPath);
        // An existing file is removed first; its parent directory must already exist or the stream
        // cannot open.
        if (file.exists()) file.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void chmodRecursive(File f){
        try {
            // Mode 760 gives the owner read, write and execute, the group read and write, and
            // others nothing.
            String[] command = {"chmod", "760", f.getAbsolutePath()};
            Process p = Runtime.getRuntime().exec(command);
            try {
                // Waits for chmod to finish before reading its output and closing its streams.
                p.waitFor();
                InputStream is = p.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer sbInfo = new StringBuffer();
                String strLine = null;
                while((strLine = reader.readLine()) != null)
                {
                    sbInfo.append(strLine);
                }
                reader.close();
            } finally {
                p.destroy();
                try { p.getOutputStream().close(); } catch (IOException e) {}
                try { p.getErrorStream().close(); } catch (IOException e) {}
                try { p.getInputStream().close(); } catch (IOException e) {}
            }
            // The parent is changed before its children. If listFiles returns null, the exception
            // is caught below and the remaining children are skipped.
            if (f.isDirectory()) {
                for (File child : f.listFiles())
                    chmodRecursive(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once when the class loads, from the external storage root.
     */
    private static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory() + "/ttg_phone_log.txt";

    public final static void writeLog(java.lang.String tag,java.lang.String content){
        FileWriter filerWriter = null;
        PrintWriter pw = null;
        try{
            File logFile = new File(LOG_FILE_PATH);
            if(logFile.exists()){
                // Above 20 MB (20,971,520 bytes) the file is deleted and recreated empty, so old
                // entries are dropped rather than rotated.
                if (logFile.length()> 1024*1024*20){
                    logFile.delete();
                    logFile.createNewFile();
                }
            } else {
                logFile.createNewFile();
            }

            //追加方式打开
            filerWriter = new FileWriter(logFile,true);
            pw = new PrintWriter(filerWriter);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Each line starts with the local time in the yyyy-MM-dd HH:mm:ss pattern.
            pw.println(sf.format(new Date())+ " " + content);
            pw.flush();
            filerWriter.flush();

            pw.close();
            filerWriter.close();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (pw!=null){
                try{pw.close();}catch (Exception e){}
            }
            if (filerWriter!=null){
                try {filerWriter.close();} catch (IOException e) {}
            }
        }
    }


    public static Bitmap decodeSampledBitmap(String filePath) {

        // 设置 解析option， 先设置 inJustDecodeBounds=true 来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass; no pixels are decoded yet.
        BitmapFactory.decodeFile(filePath, options);

        // Upper box of 720 by 1280. Example: a 3000x4000 photo gets inSampleSize 3, which the
        // decoder rounds down to the power of two 2.
        int reqWidth = 720;
        int reqHeight = 1280;

        // 调用方法来计算inSmpleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 最终使用计算好的inSmpleSize 来解析图片
        options.inJustDecodeBounds = false;

        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

}
