/*
 * Holds card-reader settings: three flags and four text values for address, port, machine code and
 * TPDU, all behind final accessors with no checks.
 */
package com.brilavo.smartphonepos.model;

/**
 * 刷卡参数实体类
 */

public class PosParamsModel {

	/**
	 * Boolean fields start false, so a new object reports test mode off, params not set and
	 * machine not in use.
	 */
	private boolean isTestMode;
	private boolean isSetParams;
	private boolean isUseMachine;
	private String ip;
	/**
	 * Port is text; a caller that opens a connection must parse it and handle a non-numeric value
	 * itself.
	 */
	private String port;
	private String machineCode;
	private String tpdu;

	public final boolean isTestMode() {
		return isTestMode;
	}

	/**
	 * The setters drop the "is" prefix, so setTestMode writes isTestMode, and so on for the other
	 * two flags.
	 */
	public final void setTestMode(boolean testMode) {
		isTestMode = testMode;
	}

	public final boolean isSetParams() {
		return isSetParams;
	}

	public final void setSetParams(boolean setParams) {
		isSetParams = setParams;
	}

	public final boolean isUseMachine() {
		return isUseMachine;
	}

	public final void setUseMachine(boolean useMachine) {
		isUseMachine = useMachine;
	}

	public final String getIp() {
		return ip;
	}

	public final void setIp(String ip) {
		this.ip = ip;
	}

	public final String getPort() {
		return port;
	}

	public final void setPort(String port) {
		this.port = port;
	}

	public final String getMachineCode() {
		return machineCode;
	}

	public final void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}

	public final String getTpdu() {
		return tpdu;
	}

	public final void setTpdu(String tpdu) {
		this.tpdu = tpdu;
	}

}
