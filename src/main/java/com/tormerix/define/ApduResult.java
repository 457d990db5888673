/*
 * Holds one APDU response as two PosByteArray parts, the response data and the status word, both
 * null until set through the constructor or the setters.
 */
package com.tormerix.define;

import com.pos.sdk.utils.PosByteArray;

/**
 * APDU响应数据结构
 *
 */
public class ApduResult {
	
	private PosByteArray rep = null;
	private PosByteArray sw = null;
	
	
	public ApduResult() {
	}
	public ApduResult(PosByteArray rep, PosByteArray sw) {
		super();
		this.rep = rep;
		this.sw = sw;
	}
	public PosByteArray getRep() {
		return rep;
	}
	public PosByteArray getSw() {
		return sw;
	}
	public void setRep(PosByteArray rep){
		this.rep = rep;
	}
	public void setSw(PosByteArray sw){
		this.sw = sw;
	}
}
