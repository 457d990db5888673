/*
 * Exposes magnetic-card read results through typed getters and setters over a wrapped Intent. It
 * adds hex track 2 and track 3, card number, service code, expiry date and masked card number to
 * the base class. Each value is a string extra under its own key constant, so a setter followed by
 * the matching getter on the same Intent returns the stored string. Any key that was never set
 * reads back as null.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputMagCardInfo extends OutputBaseMagCardInfo{

	public static final String TRACK3_HEX_STRING_FLAG = "track3WithHexString";
	public static final String TRACK2_HEX_STRING_FLAG = "track2WithHexString";
	/**
	 * PanInfo
	 */
	public static final String PAN_FLAG = "pan";
	public static final String SERVICE_CODE_FLAG = "serviceCode";
	public static final String EXPIRED_DATE_FLAG = "expiredDate";
	public static final String MASKED_PAN_FLAG = "maskedPAN";
	
	
	public OutputMagCardInfo(Intent intent){
		super(intent);
	}
	
	/**
	 * 返回磁道3HexString<br>
	 * @return 返回Track3
	 */
	public String getTrack3HexString(){
		return intent.getStringExtra(TRACK3_HEX_STRING_FLAG);
	}
	
	/**
	 * 设置磁道3HexString
	 * @param track
	 */
	public void setTrack3HexString(String track){
		// putExtra replaces any earlier value under the same key, so calling a setter twice keeps
		// only the last value. Passing null stores null, and the getter then returns null.
		intent.putExtra(TRACK3_HEX_STRING_FLAG, track);
	}
	

    /**
     * 返回磁道2HexString<br>
     * @return 返回Track2
     */
    public String getTrack2HexString(){
        return intent.getStringExtra(TRACK2_HEX_STRING_FLAG);
    }
    
    /**
     * 设置磁道2
     * @param track
     */
    public void setTrack2HexString(String track){
        intent.putExtra(TRACK2_HEX_STRING_FLAG, track);
    }

    /**
     * 返回卡号
     * @return 返回卡号
     */
    public String getPAN(){
        // Reads the lowercase "pan" key. The PBOC and qPBOC result classes use "PAN", and extra
        // names are case-sensitive, so a value set here is not seen by their card-number getters.
        return intent.getStringExtra(PAN_FLAG);
    }
    
    /**
     * 设置卡号
     * @param pan
     */
    public void setPAN(String pan){
        intent.putExtra(PAN_FLAG, pan);
    }

    /**
     * 返回ServiceCode
     * @return 返回ServiceCode
     */
    public String getServiceCode(){
        return intent.getStringExtra(SERVICE_CODE_FLAG);
    }
    
    /**
     * 设置serviceCode
     * @param serviceCode
     */
    public void setServiceCode(String serviceCode){
        intent.putExtra(SERVICE_CODE_FLAG, serviceCode);
    }
    
    /**
     * 返回过期时间
     * @return 返回过期时间
     */
    public String getExpiredDate(){
        return intent.getStringExtra(EXPIRED_DATE_FLAG);
    }
    
    /**
     * 设置过期时间
     * @param date
     */
    public void setExpiredDate(String date){
        intent.putExtra(EXPIRED_DATE_FLAG, date);
    }
    
    /**
     * 返回PAN
     * @return 返回maskedPAN
     */
    public String getMaskedPAN(){
        return intent.getStringExtra(MASKED_PAN_FLAG);
    }
    
    /**
     * 设置maskedPAN
     * @param pan
     */
    public void setMaskedPAN(String pan){
        intent.putExtra(MASKED_PAN_FLAG, pan);
    }
}
