/*
 * Reports a PBOC error in an Intent as an integer code, a state string and a description, with
 * each setter returning this for chaining.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputPBOCErrorResult extends BaseDecoration {
	/**
	 * 错误代码
	 */
	public static final String PBOC_ERROR_CODE = "pboc_error_code";
	
	/**
	 * 错误状态
	 */
	public static final String PBOC_STATE = "pboc_state";
	
	/**
	 * 错误描述
	 */
	public static final String PBOC_ERROR_DESCRIPTION = "pboc_error_description";

	public OutputPBOCErrorResult() {
		super(new Intent());
	}
	
	public OutputPBOCErrorResult(Intent intent) {
		super(intent);
	}
	
	public int getErrorCode(){
		// Returns 143 when no code has been stored, so an unset code never reads as zero.
		return intent.getIntExtra(PBOC_ERROR_CODE, 143);
	}
	
	public OutputPBOCErrorResult setErrorCode(int errorCode){
		intent.putExtra(PBOC_ERROR_CODE, errorCode);
		return this;
	}
	
	public String getState(){
		return intent.getStringExtra(PBOC_STATE);
	}
	
	
	public OutputPBOCErrorResult setState(String state){
		intent.putExtra(PBOC_STATE, state);
		return this;
	}
	
	public String getErrorDescription(){
		return intent.getStringExtra(PBOC_ERROR_DESCRIPTION);
	}
	
	
	public OutputPBOCErrorResult setErrorDescription(String description){
		intent.putExtra(PBOC_ERROR_DESCRIPTION, description);
		return this;
	}

}
