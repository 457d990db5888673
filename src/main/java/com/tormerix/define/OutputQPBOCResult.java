/*
 * Carries a qPBOC transaction result in the Intent given to its only constructor. Each field is a
 * string extra: card number, masked number, sequence number, track 2, field 55 IC data, EC
 * balance, payment date and time, expiry date and TC data. Unset values read back as null, and
 * setters return nothing.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputQPBOCResult extends BaseDecoration {
	/**
	 * 支付日期标签
	 */
	public static final String PAYMENT_DATE = "payment_date";

	/**
	 * 支付时间标签
	 */
	public static final String PAYMENT_TIME = "payment_time";

	/**
	 * field 55标志
	 */
	public static final String FIELD_55_FLAG = "icData";
	
	/**
	 * 卡序列号标签
	 */
	public static final String CARD_SEQ_NUM_FLAG = "cardSeqNum";
	
	/**
	 * PAN 标志
	 */
	public static final String PAN_FLAG = "PAN";
	
	/**
	 * Track2 标志
	 */
	public static final String TRACK2_FLAG = "track2";
	
	/**
	 * EC余额标志
	 */
	public static final String EC_BALANCE = "ec_balance";
	
	/**
     * 脱敏卡号
     */
    public static final String MASKED_PAN_FLAG = "maskedPAN";
    
    /**
     * 有效期
     */
    public static final String EXPIRED_DATE_FLAG = "expiredDate";
    
    /**
     * 交易结果数据标志<br>
     */
    public static final String TC_DATA_FLAG = "tcData";
	
	public OutputQPBOCResult(Intent intent) {
		super(intent);
	}
	
	/**
	 * Reads the value that setCardSeqNum writes under "cardSeqNum"; the getter and setter differ
	 * only in name.
	 */
	public String getCardSN(){
		return intent.getStringExtra(CARD_SEQ_NUM_FLAG);
	}
	
	public void setCardSeqNum(String cardSeqNum){
	    intent.putExtra(CARD_SEQ_NUM_FLAG, cardSeqNum);
	}
	
	public String getPAN(){
		// The full number sits under "PAN" and the masked one under "maskedPAN", so the two are
		// stored and read independently.
		return intent.getStringExtra(PAN_FLAG);
	}
	
	public void setPAN(String pan){
	    intent.putExtra(PAN_FLAG, pan);
	}
	
	public String getTrack(){
		// Reads and writes only the "track2" key; no other track is kept here.
		return intent.getStringExtra(TRACK2_FLAG);
	}
	
	public void setTrack(String track){
	    intent.putExtra(TRACK2_FLAG, track);
	}
	
	/**
	 * 返回金融IC数据
	 * @return 返回金融IC数据
	 */
	public String get55Field(){
		return intent.getStringExtra(FIELD_55_FLAG);
	}
	
	public void set55Field(String field55){
	    intent.putExtra(FIELD_55_FLAG, field55);
    }
	
	/**
	 * 设置电子现金余额
	 * @param balance
	 */
	public void setECBalance(String balance){
	    intent.putExtra(EC_BALANCE, balance);
	}
	
	/**
	 * 返回电子现金余额
	 * @return 返回电子现金余额
	 */
	public String getECBalance(){
	    return intent.getStringExtra(EC_BALANCE);
	}
	
	/**
	 * 设置日期
	 * @param paymentDate
	 */
    public void setDate(String paymentDate){
        // Date and time are stored as given, with no parsing or formatting, under two separate
        // keys, so each must be set on its own.
        intent.putExtra(PAYMENT_DATE, paymentDate);
    }

    /**
     * 设置时间
     * @param paymentTime
     */
    public void setTime(String paymentTime){
        intent.putExtra(PAYMENT_TIME, paymentTime);
    }
    
    /**
     * 返回日期
     */
    public String getDate(){
        return intent.getStringExtra(PAYMENT_DATE);
    }
    
    /**
     * 返回时间
     */
    public String getTime(){
        return intent.getStringExtra(PAYMENT_TIME);
    }

    /**
     * 返回脱敏 卡号
     */
    public String getMaskedPan(){
        return intent.getStringExtra(MASKED_PAN_FLAG);
    }
    
    /**
     * 设置脱敏卡号
     * @param maskedPan
     */
    public void setMaskedPAN(String maskedPan){
        intent.putExtra(MASKED_PAN_FLAG, maskedPan);
    }
    
    /**
     * 设置有效期
     * @param expiredDate
     */
    public void setExpiredDate(String expiredDate){
        intent.putExtra(EXPIRED_DATE_FLAG, expiredDate);
    }
    
    /**
     * 返回有效期
     */
    public String getExpiredDate(){
        return intent.getStringExtra(EXPIRED_DATE_FLAG);
    }
    
    public void setTCData(String tcData) {
        intent.putExtra(TC_DATA_FLAG, tcData);
    }
    
    public String getTCData() {
        return intent.getStringExtra(TC_DATA_FLAG);
    }
    
    public String getICData() {
        // Delegates to get55Field, so both names read the same "icData" key that OutputPBOCAAData
        // also uses.
        return get55Field();
    }
    
    public void setICData(String field55) {
        set55Field(field55);
    }
}
