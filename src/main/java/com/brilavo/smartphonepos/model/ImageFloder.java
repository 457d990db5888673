/*
 * count is stored on its own and is not kept in step with the size of list. setDir also overwrites
 * name, so name depends on whether setName or setDir was called last.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页面的model
 */
public class ImageFloder {

	/**
	 * 图片的文件夹路径
	 */
	private String dir;

	/**
	 * 第一张图片的路径
	 */
	private String firstImagePath;

	/**
	 * 文件夹的名称
	 */
	private String name;

	/**
	 * 图片的数量
	 */
	private int count;

	/**
	 * 显示图片的list
	 */
	private List<ImageFloderData> list = new ArrayList<ImageFloderData>();

	public int getCount() {
		return count;
	}

	public String getDir() {
		return dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public List<ImageFloderData> getList() {
		return list;
	}

	public String getName() {
		return name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Takes name from the last slash onward, slash included: "/sdcard/DCIM" gives index 7 and name
	 * "/DCIM". A path with no slash gives -1 and substring(-1) throws. A null dir throws at
	 * lastIndexOf.
	 */
	public void setDir(String dir) {
		this.dir = dir;
		int lastIndexOf = this.dir.lastIndexOf("/");
		this.name = this.dir.substring(lastIndexOf);
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public void setList(List<ImageFloderData> list) {
		this.list = list;
	}

	public void setName(String name) {
		this.name = name;
	}

}
