/*
 * Holds a password type and a string GesP. The type starts at PwType0, and setPwdType stores any
 * int, not only the three constants.
 */
package com.brilavo.smartphonepos.model;

public class GPwdModel {
	
	public final static int PwType0 = 0;
	
	public final static int PwType1 = 1;
	
	public final static int PwType2 = 2;
	
	private int PwType = GPwdModel.PwType0;
	
	private String GesP = null;
	
	public GPwdModel(){
		
	}

	public String getGesP() {
		return GesP;
	}

	public int getPwdType() {
		return PwType;
	}

	public void setGesP(String gesP) {
		GesP = gesP;
	}

	public void setPwdType(int pwdType) {
		PwType = pwdType;
	}

}
