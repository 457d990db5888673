/*
 * Pairs the full-size path of one image with its thumbnail path. Both stay null until set and are
 * stored without checks.
 */
package com.brilavo.smartphonepos.model;

/**
 * 选择图片文件夹内部图片的model
 */
public class ImageFloderData {

	/**
	 * 大图的路径
	 */
	private String bigPath;

	/**
	 * 缩略图的路径
	 */
	private String thumnailPath;

	public String getBigPath() {
		return bigPath;
	}

	public String getThumnailPath() {
		return thumnailPath;
	}

	public void setBigPath(String bigPath) {
		this.bigPath = bigPath;
	}

	public void setThumnailPath(String thumnailPath) {
		this.thumnailPath = thumnailPath;
	}

}
