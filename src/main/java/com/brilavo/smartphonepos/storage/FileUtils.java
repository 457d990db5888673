/*
 * Static helpers for decoding and scaling bitmaps, building cache and download paths on external
 * or internal storage, MD5 hex naming, and a few device and input tasks. Image loaders name a file
 * with md5(url, false), turn it into a path with buildFilePath or resolveDownloadPathWithMode, and
 * decode it with decodeSampledBitmap, which shrinks large images through computeSampleSize and
 * computeRatio. Public static settings here are mutable and shared with other classes, such as the
 * key SecurePrefs encrypts with.
 */
package com.brilavo.smartphonepos.storage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.brilavo.smartphonepos.sxnx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
	
	public static final String rootDir;
	public static final String imageCacheDir;
	public static final String logDir;
	public static final String downloadDir;
	public static final String zipDir;
	public static final String outputDir;

	public static boolean debugMode = false;
	public static boolean simulateMode = false;
	public static boolean cacheEnabled = true;
	public static String terminalId = "860000025";
	public static String merchantId = "860000000";
	/**
	 * SecurePrefs passes this to its AES calls, so strings must be read back under the same value
	 * they were written with.
	 */
	public static String secretKey = "YOUR_SECRET_KEY";

	static {
		rootDir = Environment.getExternalStorageDirectory() + "/SmartPhonePos/";
		imageCacheDir = rootDir + "imageCache/";
		logDir = rootDir + "log/";
		downloadDir = rootDir + "download/";
		zipDir = rootDir + "zip/";
		outputDir = rootDir + "output/";
	}
	
	/**
	 * With width == -1, as decodeSampledBitmap passes, height is a pixel budget and the result is
	 * always ceil(sqrt(pixels / height)); e.g. 2000x1500 against 400*300 = 120000 gives
	 * ceil(sqrt(25)) = 5. With both -1 it returns 1; otherwise the larger of the two ratios.
	 */
	private static int computeRatio(BitmapFactory.Options options, int width, int height) {
		double w = (double) options.outWidth;
		double h = (double) options.outHeight;
		int widthRatio = height == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / (double) height));
		int heightRatio = width == -1 ? 128 : (int) Math.min(Math.floor(w / (double) width), Math.floor(h / (double) width));
		if (heightRatio < widthRatio) {
			return widthRatio;
		} else {
			if (height == -1 && width == -1) {
				return 1;
			} else {
				return width == -1 ? widthRatio : heightRatio;
			}
		}	
	}
	
	public static int getButtonStyleRes() {
	  return R.drawable.button_comm_style1;
	}
	
	/**
	 * Ratios up to 8 round up to a power of two, larger ones up to a multiple of 8: ratio 5 steps
	 * 1, 2, 4, 8, ratio 10 gives ((10+7)/8)*8 = 16, and ratio 1 or less gives 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sampleSize;
		int ratio = computeRatio(options, maxWidth, maxHeight);
		if (ratio <= 8) {
			sampleSize = 1;
			while (sampleSize < ratio) {
				sampleSize <<= 1;
			}
		} else {
			sampleSize = ((ratio + 7) / 8) * 8;
		}
		return sampleSize;
	} 	
	
	/**
	 * Keeps the aspect ratio with the target height truncated to an int: 200x100 to w=150 gives fx
	 * 0.75 and height (int)75, so fy 0.75.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int w) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float fh = (float) height;
		float fw = (float) width;
		float fx = (float) w / fw;
		float fy = (float) ((int)(fh / fw * (float) w)) / fh;
		Matrix matrix = new Matrix();
		matrix.postScale(fx, fy);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	public static Bitmap decodeSampledBitmap(String file, int maxWidth, int maxHeight, boolean reduceQuality) {
		if (file != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: per the BitmapFactory contract it returns null and just fills
			// outWidth and outHeight, which the size check below reads.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(file, options);
			options.inPurgeable = true;
			options.inInputShareable = true;
			try {
				// Where the field does not exist the exception is printed and decoding continues
				// without it.
				Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
				field.setBoolean(options, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
			if (reduceQuality) {
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}
			if (maxHeight >= options.outHeight && maxWidth >= options.outWidth) {
				options.inSampleSize = 1;
			} else {
				// The product is a pixel budget: with the 2000x1500 against 400x300 example the
				// ratio is 5 and the sample size 8; an image within both limits is not sampled.
				options.inSampleSize = computeSampleSize(options, -1, maxHeight * maxWidth);
		    }		
		    options.inJustDecodeBounds = false;
		    try {
		      bitmap = BitmapFactory.decodeFile(file, options);
		    } catch (OutOfMemoryError e) {
		      System.gc();
		    }
		    return bitmap;
		} else {
			return null;
		}
	}
	
	/**
	 * Same options as decodeSampledBitmap but without sampling or the 4444 config, so the file is
	 * decoded at full size.
	 */
	public static Bitmap decodeBitmap(String file) {
		if (file != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(file, opts);
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			try {
				Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
				field.setBoolean(opts, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}  
			opts.inJustDecodeBounds = false;
		    try {
		      bitmap = BitmapFactory.decodeFile(file, opts);
		    } catch (OutOfMemoryError e) {
		      System.gc();
		    }
		    return bitmap;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the existing or a newly created empty file; null for a null or empty path, or for a
	 * path outside the files directory while external storage is not mounted.
	 */
	public static File ensureFile(String path, Context context) throws IOException {
		if (path != null && !path.equals("")) {
			File file;
			// Only the last segment goes to openFileOutput, so the path must sit directly in the
			// files directory; append mode creates the file without truncating it.
			if (path.trim().indexOf(context.getFilesDir().getAbsolutePath()) >= 0) {
				file = new File(path);
				if (!file.exists()) {
					String name = path.substring(path.lastIndexOf(File.separator) + 1);
					FileOutputStream outStream = context.openFileOutput(name, Context.MODE_APPEND);
					outStream.close();
					file = new File(path);
				}
				return file;
			} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				file = new File(path);
				if (!file.exists()) {
					String parentDir = path.substring(0, path.lastIndexOf(File.separator));
					File faterFile = new File(parentDir);
					if (!faterFile.exists()) {
						if (!faterFile.mkdirs()) throw new IOException("mkdir failed");
					}
					file.createNewFile();
				}
				return file;
			}			
		} 
		return null;
	}
	
	/**
	 * API 10 and below clear the input type; later versions hide the keyboard for the window and
	 * turn off show-on-focus by reflection.
	 */
	public static void disableSoftInput(Activity activity, EditText editText) {
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			//反射
			String methodName = "setSoftInputShownOnFocus";
			int eventCode = 0;
			try {
				// First tries setSoftInputShownOnFocus on the runtime class; any failure sets
				// eventCode 1, which triggers the second try with setShowSoftInputOnFocus on
				// EditText.
				Method setShowSoftInputOnFocus = editText.getClass().getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (Exception e) {
				e.printStackTrace();
				eventCode = 1;
			}
			if (eventCode != 0) {
				try {
					Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus.invoke(editText, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public static void deleteFile(String path) {
    try {
      File file = new File(path);
      if (file.exists()) {
        file.delete();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  } 
	
  /**
   * Compares Build.MANUFACTURER case-insensitively and returns codes 1 to 6 in the order of the
   * checks below, 0 for any other maker.
   */
  public static int getPhoneBrand() {
    String manufacturer = Build.MANUFACTURER;
    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
      return 1;
    } else if ("huawei".equalsIgnoreCase(manufacturer)) {
      return 2;
    } else if ("meizu".equalsIgnoreCase(manufacturer)) {
      return 3;
    } else if ("oppo".equalsIgnoreCase(manufacturer)) {
      return 4;
    } else if ("vivo".equalsIgnoreCase(manufacturer)) {
      return 5;
    } else if ("samsung".equalsIgnoreCase(manufacturer)) {
      return 6;
    } else {
      return 0;
    }
  }
  
  /**
   * Mode 0 gives external root + "/" + package + "/" + path, e.g. "download/ab12" becomes
   * "<external>/<package>/download/ab12", with no package segment if the lookup throws. Other
   * modes keep only the last segment under the files directory: "download/ab12" and "ab12" both
   * become "<files>/ab12".
   */
  public static String resolvePath(String path, Context context, int sdCard) {
		StringBuilder sb = new StringBuilder();
		if (sdCard == 0) {
			String packageName = "";
			try {
				packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName + File.separator;
			} catch (Exception ex) {}
			sb.append(Environment.getExternalStorageDirectory().getPath() + File.separator + packageName);
		} else {
			sb.append(context.getFilesDir().getAbsolutePath());
			if (path.lastIndexOf(File.separator) >= 0) {
				path = path.substring(path.lastIndexOf(File.separator));
			} else {
				path = "/" + path;
			}		
		}
		sb.append(path);
		return sb.toString();
	}
	
	/**
	 * The "download/" prefix is added only on external storage.
	 */
	public static String resolveDownloadPath(String path, Context context) {
		int sdCard = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = "download/" + path;
			sdCard = 0;
		} else {
			sdCard = 1;
		}
		return resolvePath(path, context, sdCard);
	}
	
	public static String resolveDownloadPathWithMode(String path, Context context, int sdCard) {
		if (sdCard == 0) {
			path = "download/" + path;
		}
		return resolvePath(path, context, sdCard);
	}	
	
	public static String buildDownloadPath(String name, String ext, Context context) {
		int sdCard = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			name = "download/" + name + "." + ext;
			sdCard = 0;
		} else {
			sdCard = 1;
			name = name + "." + ext;
		}
		return resolvePath(name, context, sdCard);
	}
	
	/**
	 * Mode 0 uses ".download/", unlike the "download/" of the resolveDownload methods; with no ext
	 * the name gets no dot and, in mode 0, no ".download/" folder.
	 */
	public static String buildFilePath(String name, String ext, Context context, int sdCard) {
		if (sdCard == 0) {
			if (ext != null && ext.length() > 0) {
				return resolvePath(".download/" + name + "." + ext, context, sdCard);
			} else {
				return resolvePath(name, context, sdCard);
			}
		} else {
			if (ext != null && ext.length() > 0) {
				return resolvePath(name + "." + ext, context, sdCard);
			} else {
				return resolvePath(name, context, sdCard);
			}
		}
	}
	
	/**
	 * Returns 32 lowercase hex characters of the MD5 of the UTF-8 bytes; a missing MD5 provider
	 * ends the process.
	 */
	public static final String md5Hex(String s) {
	  MessageDigest algorithm = null;
	  try {
      algorithm = MessageDigest.getInstance("MD5");
      algorithm.reset();
      algorithm.update(s.getBytes("UTF-8"));
    } catch (NoSuchAlgorithmException ex) {
      System.exit(-1);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
	  
	  byte[] messageDigest = algorithm.digest();
	  StringBuffer sb = new StringBuffer();
	  for (int i = 0; i < messageDigest.length; i++) {
	    // Bytes are masked to 0..255 and padded to two digits, so 0x0A gives "0a".
	    if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
	      sb.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
	    } else {
	      sb.append(Integer.toHexString(0xFF & messageDigest[i]));
	    }
	  }
	  return sb.toString();
	}
	
	/**
	 * Hashes the bytes in the platform default charset. whole=false returns hex characters 8 to
	 * 23, 16 in all; whole=true returns all 32.
	 */
	public static String md5(String s, boolean whole) {
    MessageDigest digest = null;
    StringBuffer sb = new StringBuffer("");
    try {
        digest = MessageDigest.getInstance("MD5");

        digest.update(s.getBytes());

        byte[] bytes = digest.digest();

        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i];
            if (v < 0)
                v += 256;
            if (v < 16)
                sb.append("0");
            sb.append(Integer.toHexString(v));
        }
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
    }
    return !whole ? ((sb.length() > 24) ? sb.toString().substring(8, 24) : sb.toString()) : sb.toString();
  }
	
  /**
   * Code 1 says the device is outside its permitted area, 2 that positioning failed and is
   * retrying, 3 that backend location is not yet received; other codes reuse the code 1 text.
   */
  public static String getLocationErrorMessage(int errorCode) {
    StringBuffer message = new StringBuffer();
    switch (errorCode) {
      case 1:
        message.append("已超出使用范围，请回到合法区域");
        break;
      case 2:
        message.append("机器定位失败，正在重新定位，请稍候");
        break;
      case 3:
        message.append("暂未获取后台定位信息，请稍候");
        break;
      default:
        message.append("已超出使用范围，请回到合法区域");
    }
    return message.toString();
  }
  
}
