/*
 * Carries the outcome of a PBOC card-action analysis step in an Intent. It holds an integer result
 * plus string extras for TC data, reversal data, field 55 IC data, card number and card sequence
 * number. Unset strings read back as null and an unset result reads back as -1. Setters return
 * nothing, so calls cannot be chained.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputPBOCAAData extends BaseDecoration{
	
	/**
	 * 审批状态
	 */
	public static final String AA_RESULT_CODE_FLAG = "AA_result";
	/**
     * 交易结果数据标志
     */
    public static final String TC_DATA_FLAG = "tcData";
    /**
     * 审批请求数据标志
     */
    public static final String REVERSAL_DATA_FLAG = "reversalData";  
    /**
     * field 55标志
     */
    public static final String FIELD_55_FLAG = "icData";
    /**
     * PAN 标志
     */
    public static final String PAN_FLAG = "PAN";
    /**
     * 卡序列号标签
     */
    public static final String CARD_SEQ_NUM_FLAG = "cardSeqNum";  

	public OutputPBOCAAData() {
		super(new Intent());
	}
	
	public OutputPBOCAAData(Intent intent){
		super(intent);
	}
	
	/**
	 * 返回审批结果
	 * @return 返回审批结果
	 */
	public int getAAResult(){
		// -1 is what comes back when no result was stored, so a stored -1 cannot be told apart
		// from "unset".
		return intent.getIntExtra(AA_RESULT_CODE_FLAG, -1);
	}
	
	/**
	 * 设置审批结果
	 * @param result
	 */
	public void setAAResult(int result){
		intent.putExtra(AA_RESULT_CODE_FLAG, result);
	}
	
    public String getTCData() {
        return intent.getStringExtra(TC_DATA_FLAG);
    }
    
    public void setTCData(String tcData) {
        intent.putExtra(TC_DATA_FLAG, tcData);
    }
    
    public String getReversalData() {
        return intent.getStringExtra(REVERSAL_DATA_FLAG);
    }
    
    public void setReversalData(String reversalData) {
        intent.putExtra(REVERSAL_DATA_FLAG, reversalData);
    }
    
    public String getICData() {
        // getICData/setICData and get55Field/set55Field all use the "icData" key, so either pair
        // sees what the other wrote.
        return get55Field();
    }
    
    public void setICData(String field55) {
        set55Field(field55);
    }

    /**
     * 返回PAN
     */
    public String getMaskedPan(){
        // Reads the "PAN" key, not "maskedPAN"; OutputQPBOCResult stores its full card number
        // under that same "PAN" key.
        return intent.getStringExtra(PAN_FLAG);
    }
    
    /**
     * 设置PAN
     * @param maskedPan
     */
    public void setMaskedPAN(String maskedPan){
        intent.putExtra(PAN_FLAG, maskedPan);
    }

    public void setCardSeqNum(String cardSeqNum) {
        intent.putExtra(CARD_SEQ_NUM_FLAG, cardSeqNum);
    }

    public String getCardSeqNum() {
        return intent.getStringExtra(CARD_SEQ_NUM_FLAG);
    }
    
    public String get55Field(){
        return intent.getStringExtra(FIELD_55_FLAG);
    }
    
    public void set55Field(String field55){
        intent.putExtra(FIELD_55_FLAG, field55);
    }
}
