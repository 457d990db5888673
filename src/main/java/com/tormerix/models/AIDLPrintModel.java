/*
 * Turns one JSON print instruction into a print element. The constructor reads each field and, for
 * barcode and QR content, converts the size levels to pixel sizes and has QRUtil render an image
 * file, keeping that file's path in url. The getters then map the stored strings and numbers to
 * the class constants a print caller uses. All parsing and rendering happen in the constructor, so
 * the getters only reflect what it stored, and size holds pixels for barcode and QR content but a
 * level for text.
 */
package com.tormerix.models;

import com.tormerix.log.LogUtil;
import com.tormerix.zxing.utils.QRUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLPrintModel {
	public static final int	CONTENTTYPE_JPG	= 2;
	public static final int	CONTENTTYPE_TXT	= 1;
	public static final int	CONTENTTYPE_UNKOWN	= 0;
	public static final int	CONTENTTYPE_YWM	= 3;
	public static final int	CONTENTTYPE_EWM	= 4;//二维码
	public static final int	FONT_SIZE1	= 16;
	public static final int	FONT_SIZE2	= 24;
	public static final int	FONT_SIZE3	= 36;
	public static final int	CENTER	= 6;
	public static final int	LEFT	= 5;
	public static final int	POSITION_UNKOWN	= 8;
	public static final int	RIGHT	= 7;
	public static final int ONE_SIZE		=	112;//一维码一个size长度=112px
	public static final int ONE_HEIGHT 		=	70;//一维码高度=70px
	public static final int ONE_SIZE2		=	120;//二维码最小宽度=120px
	public static final int ONE_LELVEL_SIZE	=	24;
	public static final int ONE_LELVEL_HEIGHT	=	20;

	/**
	 * The empty default keeps the equals checks in the constructor and getters working when the
	 * content-type key is missing.
	 */
	private String content_type = "";
	/**
	 * Holds the JSON level at first; the constructor overwrites it with pixels for one-dimension
	 * and two-dimension content.
	 */
	private Integer size = 0;
	private String content;
	private String url;
	private String position;
	private int offset;
	private int italic;

	private int bold;

	private int height;

	/**
	 * Each key is read in its own try, so a missing or mistyped key is only logged, leaves that
	 * one field at its default, and does not stop the later keys from being read. The int position
	 * parameter, not the position field, names the generated image files.
	 */
	public AIDLPrintModel(JSONObject jsonObject, int position) {
	    try {
	        content_type = jsonObject.getString("content-type");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
	    try {
            size = jsonObject.getInt("size");
        } catch (JSONException e) {
            e.printStackTrace();
        }


		try {
			content = jsonObject.getString("content");
            LogUtil.i(getClass(), "获取的content为 = " + content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		try {
			this.position = jsonObject.getString("position");
        } catch (JSONException e) {
            e.printStackTrace();
        }
		try {
			offset = jsonObject.getInt("offset");
        } catch (JSONException e) {
            e.printStackTrace();
        }

		try {
			bold = jsonObject.getInt("bold");
        } catch (JSONException e) {
            e.printStackTrace();
        }

		try {
			italic = jsonObject.getInt("italic");
        } catch (JSONException e) {
            e.printStackTrace();
        }

		try {
			height = jsonObject.getInt("height");
        } catch (JSONException e) {
            e.printStackTrace();
        }

		url = "";
		// Types other than these three, such as txt, keep url empty and use the raw content
		// instead.
		if(content_type.equals("jpg")){
			url = getJPGUrlPath(content);
		}else if(content_type.equals("one-dimension")){
			// The levels are converted before rendering so QRUtil receives pixels; for example,
			// size 2 and height 3 give a 224 by 110 barcode.
			size = getBMPsize(size);
			height = getBMPheight(height);
			LogUtil.i(AIDLPrintModel.class,"一维码长度为:" + String.valueOf(size));
			LogUtil.i(AIDLPrintModel.class,"一维码高度为:" + height);
			url = getYWMUrlPath(content,size,height,position);
		}else if(content_type.equals("two-dimension")){
			// For example, size 5 gives 120 + 4*24 = 216 pixels.
			size = getBMPsize2(size);
			url = getEWMUrlPath(content,size,position);
		}
        LogUtil.i(AIDLPrintModel.class,"content_type:" +content_type);
        LogUtil.i(AIDLPrintModel.class,"size:" +String.valueOf(size));
        LogUtil.i(AIDLPrintModel.class,"content:" +content);
        LogUtil.i(AIDLPrintModel.class,"position:" +this.position);
        LogUtil.i(AIDLPrintModel.class,"offset:" +offset);
        LogUtil.i(AIDLPrintModel.class,"bold:" +bold);
        LogUtil.i(AIDLPrintModel.class,"height:" +height);
        LogUtil.i(AIDLPrintModel.class,"url:" +url);
	}

	/**
	 *
	 * @category 根据size的不同来判断一维码宽度
	 * @param Size
	 * @return int
	 */
	public int getBMPsize(int Size){
		// Levels 1 to 3 multiply the 112 px unit, so 3 gives 336; any other value, including 0
		// from a missing key, falls back to one unit.
		switch (Size) {
		case 1:
			return 1*ONE_SIZE;
		case 2:
			return 2*ONE_SIZE;
		case 3:
			return 3*ONE_SIZE;
		default:
			return ONE_SIZE;
		}
	}
	/**
	 *
	 * @category 根据height的不同来判断一维码高度
	 * @param Height
	 * @return int
	 */
	public int getBMPheight(int Height){
		// 1 gives 70, 2 gives 90 and 3 gives 110; any other value gives 70.
		switch (Height) {
		case 1:
			return ONE_HEIGHT;
		case 2:
			return (ONE_HEIGHT+ONE_LELVEL_HEIGHT);
		case 3:
			return (ONE_HEIGHT+ONE_LELVEL_HEIGHT+ONE_LELVEL_HEIGHT);
		default:
			return ONE_HEIGHT;
		}

	}
	/**
	 *
	 * @category 根据size的不同来判断二维码宽度
	 * @param Size
	 * @return int
	 */
	public int getBMPsize2(int Size){

		// A level n from 1 to 8 gives 120 + 24*(n-1) px, so 8 gives 288; any other value gives
		// 120.
		switch (Size) {
		case 1:
			return ONE_SIZE2;
		case 2:
			return ONE_SIZE2+1*ONE_LELVEL_SIZE;
		case 3:
			return ONE_SIZE2+2*ONE_LELVEL_SIZE;
		case 4:
			return ONE_SIZE2+3*ONE_LELVEL_SIZE;
		case 5:
			return ONE_SIZE2+4*ONE_LELVEL_SIZE;
		case 6:
			return ONE_SIZE2+5*ONE_LELVEL_SIZE;
		case 7:
			return ONE_SIZE2+6*ONE_LELVEL_SIZE;
		case 8:
			return ONE_SIZE2+7*ONE_LELVEL_SIZE;
		default:
			return ONE_SIZE2;
		}
	}
    /**
     * @category 生成二维码 ,并返回二维码所在路径
     * @param localUrl
     * @param size
     * @param position
     * @return
     */
    public String getEWMUrlPath(String localUrl,int size,int position) {
        String pathName = "";
        // The returned path and the name passed to QRUtil must keep the same ewm<position>.bmp
        // pattern, since only the bare file name is handed over.
        pathName = "/sdcard/com.android.cuppos_aidl/sign/sign/ewm" + position + ".bmp";
        File file = new File(pathName);

        try {
            QRUtil.getRQWriteFile(localUrl, size, "ewm" + position + ".bmp");

        } catch (IOException e) {
            // On an IOException the path is still returned, even though rendering failed.
            e.printStackTrace();
        }

        return pathName;
    }

    /**
     * @category 生成条形码,并返回条形码所在路径
     * @param localUrl
     * @param width
     * @param height
     * @param position
     * @return
     */
    public String getYWMUrlPath(String localUrl, int width,int height , int position) {
        String pathName = "";

        pathName = "/sdcard/com.android.cuppos_aidl/sign/sign/ywm" + position + ".bmp";
        File file = new File(pathName);

        try {
            // Uses the same naming rule as the QR path, with the ywm prefix and the pixel width
            // and height.
            QRUtil.getBarcodeWriteFile(localUrl, width, height ,"ywm" + position + ".bmp");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return pathName;
    }


    public String getJPGUrlPath(String localUrl) {
        // Every call gives the same path; localUrl does not change it.
        String pathName = "/sdcard/com.android.cuppos_aidl/sign/sign/jpg.bmp";
        return pathName;
    }

	public int getContentType() {
		// Any string other than the four known types maps to CONTENTTYPE_UNKOWN.
		if (content_type.equals("txt")) {
			return CONTENTTYPE_TXT;
		}
		if (content_type.equals("jpg")) {
			return CONTENTTYPE_JPG;
		}
		if (content_type.equals("one-dimension")) {
			return CONTENTTYPE_YWM;
		}
		if (content_type.equals("two-dimension")) {
			return CONTENTTYPE_EWM;
		}
		return CONTENTTYPE_UNKOWN;
	}

	public int getSize() {
		// Only txt levels 1 to 3 become font sizes 16, 24 and 36; every other case returns the
		// stored value, which is already in pixels for barcode and QR content.
		if (content_type.equals("txt")) {
			if (size == 1) {
				return FONT_SIZE1;
			}
			if (size == 2) {
				return FONT_SIZE2;
			}
			if (size == 3) {
				return FONT_SIZE3;
			}
		}
		return size;
	}

	public String getContent() {
		// The three image types return the image path instead of the JSON content; unknown types
		// fall through to the raw content.
		if (content_type.equals("txt")) {
			return content;
		}
		if (content_type.equals("jpg")) {
			return url;
		}
		if (content_type.equals("one-dimension")) {
			return url;
		}
		if (content_type.equals("two-dimension")) {
			return url;
		}

		return content;
	}

	public int getPosition() {
		// Because endsWith is used, any value ending in left, center or right matches; values that
		// match none of them default to LEFT.
		if (this.position.endsWith("left")) {
			return LEFT;
		}
		if (this.position.endsWith("center")) {
			return CENTER;
		}
		if (this.position.endsWith("right")) {
			return RIGHT;
		}
		return LEFT;
	}

	public int getOffset() {
		return offset;
	}

	public boolean getItalic() {
		// Only exactly 1 turns the flag on; 0, 2 or a missing key all give false.
		return italic == 1;
	}

	public boolean getBold() {
		return bold == 1;
	}

	public int getHeight() {
		// -1 maps to 50; a missing key leaves 0, which is returned unchanged.
		if(this.height == -1){
			return 50;
		}
		return height;
	}

}
