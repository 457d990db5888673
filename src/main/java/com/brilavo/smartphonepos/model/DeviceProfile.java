/*
 * Describes one paired POS device: its name, serial, KSN, MAC address, connection type, model and
 * status flags. It implements Serializable with a fixed serialVersionUID, so a written instance
 * reads back only while field changes stay compatible with that id.
 */
package com.brilavo.smartphonepos.model;

import com.brilavo.smartphonepos.storage.DeviceType;
import com.brilavo.smartphonepos.storage.PosModel;

import java.io.Serializable;

public class DeviceProfile implements Serializable {

	private static final long serialVersionUID = 105807347343044034L;
	
	private String deviceName;
	/**
	 * Starts at -1, so a profile from either constructor can be told apart from one whose id was
	 * set, even to 0.
	 */
	private int deviceId = -1;
	private String deviceSn;
	/**
	 * deviceType holds a PosModel and connType holds a DeviceType. getDeviceType and
	 * getConnectType follow the field types, not the type names.
	 */
	private PosModel deviceType;
	private DeviceType connType;
	private String macAddress;
	private boolean isDefault;
	/**
	 * An int starting at -1, not a boolean; isActived() returns this int as is.
	 */
	private int isActived = -1;
	private boolean isAuthroized = false;
	private String dRandom;
	private String deviceKsn;
	private long productId;
	private boolean isLegal = false;

	public DeviceProfile() {
		
	}
	
	/**
	 * Sets only the name, MAC, connection type and default flag. deviceType stays null, and
	 * deviceId and isActived stay -1.
	 */
	public DeviceProfile(String name, String mac, DeviceType type, boolean isDefault) {
		deviceName = name;
		connType = type;
		this.isDefault = isDefault;
		macAddress = mac;
	}
	
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public DeviceType getConnectType() {
		return connType;
	}
	
	public int getDeviceId() {
		return deviceId;
	}
	
	public String getDeviceKsn() {
		return deviceKsn;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	/**
	 * Unlike the other getters, this one turns a null serial into an empty string, so callers can
	 * use string methods on the result without a null check.
	 */
	public String getDeviceSn() {
		if(deviceSn == null)
			return "";
		return deviceSn;
	}
	
	public PosModel getDeviceType() {
		return deviceType;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public long getProductId() {
		return productId;
	}
	
	public String getdRandom() {
		return dRandom;
	}
	
	public int isActived() {
		return isActived;
	}
	
	public boolean isAuthroized() {
		return isAuthroized;
	}
	
	public boolean isDefault() {
		return isDefault;
	}
	
	public boolean isLegal() {
		return isLegal;
	}
	
	public void setActived(int isActived) {
		this.isActived = isActived;
	}
	
	public void setAuthroized(boolean isAuthroized) {
		this.isAuthroized = isAuthroized;
	}
	
	public void setConnectType(DeviceType connType) {
		this.connType = connType;
	}
	
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public void setDeviceKsn(String deviceKsn) {
		this.deviceKsn = deviceKsn;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}
	
	public void setDeviceType(PosModel deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setLegal(boolean isLegal) {
		this.isLegal = isLegal;
	}
	
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void setProductId(long productId) {
		this.productId = productId;
	}
	
	public void setdRandom(String dRandom) {
		this.dRandom = dRandom;
	}
	
	@Override
	public String toString() {
		// Leaves out deviceKsn, dRandom, productId and the activation, authorisation and legal
		// flags.
		return "Device [deviceId=" + deviceId + ", deviceSn=" + deviceSn + ", deviceName=" + deviceName
				+ ", macAddress=" + macAddress + ", connType=" + connType + ", isDefault=" + isDefault + ", deviceType="
				+ deviceType + "]";
	}
	
}
