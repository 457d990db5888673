package com.tormerix.define;

/**
 * All values are kept as unparsed strings. Nothing is validated, and unset fields stay null.
 */
public class GpsSource {

	// 纬度
	private String latitude;
	// 经度
	private String lontitude;
	// 时间
	private String time;
	// 有效性
	private String radius;
	// 使用GPGSV方式的附加信息
	private String msg;

	/**
	 * 获得纬度
	 * 
	 * @return String
	 */
	public String getLatitude() {
		return this.latitude;
	}

	/**
	 * 获取经度
	 * 
	 * @return String
	 */
	public String getLontitude() {
		return this.lontitude;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 获得卫星数据
	 * 
	 * @return String
	 */
	public String getRadius() {
		return this.radius;
	}

	/**
	 * 获得时间
	 * 
	 * @return String
	 */
	public String getTime() {
		return this.time;
	}

	/**
	 * 设置纬度
	 * 
	 * @param latitude
	 *            String
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * 设置经度
	 * 
	 * @param lontitude
	 *            String
	 */
	public void setLontitude(String lontitude) {
		this.lontitude = lontitude;
	}

	/**
	 * @param msg
	 *            the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 设置卫星数据
	 * 
	 * @param radius
	 *            String
	 */
	public void setRadius(String radius) {
		this.radius = radius;
	}

	/**
	 * 设置时间
	 * 
	 * @param time
	 *            String
	 */
	public void setTime(String time) {
		this.time = time;
	}
	// 增加toString()方法 打印数据
	@Override
	public String toString() {
		// Unset fields appear as "null" in this text.
		return "GpsSource [latitude=" + latitude + ", lontitude=" + lontitude
				+ ", time=" + time + ", radius=" + radius + ", msg=" + msg + "]";
	}

}
