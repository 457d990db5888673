/*
 * Holds the rendering settings for one item: a DataCollecter FONT_* code, LEFT/CENTER/RIGHT
 * alignment, line spacing and a zoom code.
 */
package com.tormerix.printService;

public class PrintParams {
	private int format = 0;
	private int align = 0;
	/**
	 * For bitmaps, the number of blank dot rows appended below the image; for text, the spacing
	 * value passed to the native renderer.
	 */
	private int linespace = 0;
	private int zoom = 0;

	/**
	 * Zoom defaults to 0, the value of DataCollecter.ZOOM_1X1.
	 */
	public PrintParams(int format, int align, int linespace) {
		super();
		this.format = format;
		this.align = align;
		this.linespace = linespace;
		this.zoom = 0;
	}

	public PrintParams(int format, int align, int linespace, int zoom) {
		super();
		this.format = format;
		this.align = align;
		this.linespace = linespace;
		this.zoom = zoom;
	}

	public int getAlign() {
		return align;
	}

	public int getFormat() {
		return format;
	}

	public int getLinespace() {
		return linespace;
	}

	public int getZoom() {
		return zoom;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setLinespace(int linespace) {
		this.linespace = linespace;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "PrintParams [format=" + format + ", align=" + align + ", linespace=" + linespace + ", zoom=" + zoom
				+ "]";
	}

}
