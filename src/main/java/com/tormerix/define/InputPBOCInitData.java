/*
 * Typed wrapper over the inherited Intent's extras that carries the inputs for starting a PBOC
 * card transaction: amount, allowed card readers, electronic cash and QPBOC options, tags, time,
 * timeout and IC device. Setters write an extra and mostly return this, so calls chain. Getters
 * read the same key and fall back to a fixed default when it is absent. The key strings are the
 * contract with whatever reads the Intent, so changing one breaks that exchange.
 */
package com.tormerix.define;

import android.content.Intent;

import com.tormerix.log.LogUtil;

public class InputPBOCInitData extends BaseDecoration{
	public static final String AMOUNT_FLAG = "amount";
	public static final String USE_DEVICE_FLAG = "use_device";
	public static final String TRANSACTION_TAG = "transaction tag";
	public static final String IS_SUPPERT_EC_FLAG = "isSupportEC";
	public static final String IS_QPBOC_SUPPORT_FLAG = "isSupportQ";
	public static final String IS_QPBOC_FORCE_ONLINE = "is QPBOC force online";
	public static final String IS_DEBUG_FLAG = "LandiIsDebug";
    public static final String IS_SUPPERT_PBOC_FIRST = "isSupportPBOCFirst";
    public static final String TRANSACTION_TIME_FLAG ="transactionTime";
    public static final String TIMEOUT ="timeout";
    public static final String USE_IC_DEVICE_FLAG ="use_IC_device";
    public static final String NORMAL_IC_DEVICE ="USERCARD";
    public static final String OTHER_IC_DEVICE ="MASTERCARD";
    public static final String ifEMV_LOAD_SPEC ="ifEMV_LOAD_SPEC";//是否走计次标准新流程
    public static final String ifEMV_LOAD_UNSPEC ="ifEMV_LOAD_UNSPEC";//是否走计次标准旧流程
    
	/**
	 * Each reader flag is a single bit: selectDevice combines them with OR, and isMagCardUsed,
	 * isICCardUsed and isRFCardUsed test them with AND.
	 */
	public static final int USE_MAG_CARD = 1;
	public static final int USE_IC_CARD = 2;
	public static final int USE_RF_CARD = 4;
	public InputPBOCInitData() {
		super(new Intent());
	}
	public InputPBOCInitData(Intent intent) {
		super(intent);
	}
    
    /**
     * 设置是否走计次标准新流程,默认为false
     * @param isEMV_LOAD_SPEC
     * @return
     */
	public InputPBOCInitData setEMV_LOAD_SPEC(boolean isEMV_LOAD_SPEC){
    	intent.putExtra(ifEMV_LOAD_SPEC, isEMV_LOAD_SPEC);
    	return this;
    }
    public boolean isEMV_LOAD_SPEC(){
    	return intent.getBooleanExtra(ifEMV_LOAD_SPEC, false);
    }
    public InputPBOCInitData setEMV_LOAD_UNSPEC(boolean ifEMV_LOAD_UNSPEC){
    	// The constant is qualified with the class name because the parameter of the same name
    	// hides it.
    	intent.putExtra(InputPBOCInitData.ifEMV_LOAD_UNSPEC, ifEMV_LOAD_UNSPEC);
    	return this;
    }
    public boolean isEMV_LOAD_UNSPEC(){
    	return intent.getBooleanExtra(ifEMV_LOAD_UNSPEC, false);
    }
	/**
	 * 获取金额
	 * @return
	 */
	public long getAmount(){
		try {
			// An amount stored as a long reads back as the default 0 through getIntExtra, so a
			// zero triggers a second read as a long. setAmount(1500L) gives 0 here and then 1500,
			// while setAmount(1500) returns 1500 directly. An int amount of 0 also falls through
			// and yields 0.
			int data = intent.getIntExtra(AMOUNT_FLAG, 0);
			if(data==0){
				return intent.getLongExtra(AMOUNT_FLAG, 0l);
			}else{
				return data;
			}
		} catch (Exception e) {
			// Any failure in the int read falls back to the long read.
			return intent.getLongExtra(AMOUNT_FLAG, 0l);
		}
	}

	/**
	 * 设置金额
	 * @param amount
	 * @return
	 */
	public InputPBOCInitData setAmount(int amount){
		intent.putExtra(AMOUNT_FLAG, amount);
		return this;
	}
	
	public InputPBOCInitData setAmount(long amount){
		intent.putExtra(AMOUNT_FLAG, amount);
		return this;
	}
	
	/**
	 * 设置支持硬件<br/>
	 * @param deviceFlag
	 * @return
	 */
	public InputPBOCInitData selectDevice(int deviceFlag){
		intent.putExtra(USE_DEVICE_FLAG, deviceFlag);
		return this;
	}
	
	/**
	 * 获取支持的硬件
	 * @return
	 */
	public boolean isMagCardUsed(){
		// When no device extra is set, the default 7 enables all three readers. With
		// selectDevice(5), the magnetic and RF readers report true and IC reports false, because 5
		// & 2 is 0.
		int flag = intent.getIntExtra(USE_DEVICE_FLAG, 7);
		LogUtil.e(InputPBOCInitData.class, "flag = "+flag);
		return (flag & USE_MAG_CARD) > 0;
	}
	public boolean isICCardUsed(){
		int flag = intent.getIntExtra(USE_DEVICE_FLAG, 7);
		LogUtil.e(InputPBOCInitData.class, "flag = "+flag);
		return (flag & USE_IC_CARD) > 0;
	}
	public boolean isRFCardUsed(){
		int flag = intent.getIntExtra(USE_DEVICE_FLAG, 7);
		LogUtil.e(InputPBOCInitData.class, "flag = "+flag);
		return (flag & USE_RF_CARD) > 0;
		
	}
	/**
	 * 是否支持EC
	 * @return
	 */
	public boolean isECSupport(){
		return intent.getBooleanExtra(IS_SUPPERT_EC_FLAG, false);
	}
	/**
	 * QPBOC是否强制联机,默认为true
	 * @return
	 */
	public boolean isQPBOCForceOnline(){
		// QPBOC force-online, QPBOC support and PBOC-first default to true when unset, while EC
		// support, debug and both EMV load flags default to false.
		return intent.getBooleanExtra(IS_QPBOC_FORCE_ONLINE, true);
	}
	/**
	 * 是否支持QPBOC
	 * @return
	 */
	public boolean isQPBOCSupport(){
		return intent.getBooleanExtra(IS_QPBOC_SUPPORT_FLAG, true);
	}
	/**
	 * 获取调试标志
	 * @return
	 */
	public boolean isDebug(){
		return intent.getBooleanExtra(IS_DEBUG_FLAG, false);
	}

	/**
	 * 获取交易时间
	 * @return
	 */
	public String getTransactionTime(){
		return intent.getStringExtra(TRANSACTION_TIME_FLAG);
	}
	/**
	 * 获取交易标签
	 * @return
	 */
	public String[] getCardTag(){
		return intent.getStringArrayExtra(TRANSACTION_TAG);
	}
	/**
	 * 获取超时时间
	 * @return
	 */
	public int getTimeout(){
		// Returns 60 when no timeout was set.
		return intent.getIntExtra(TIMEOUT, 60);
	}

	/**
	 * 设置支持EC
	 * @param flag
	 * @return
	 */
	public InputPBOCInitData setSuppertEC(boolean flag){
		intent.putExtra(IS_SUPPERT_EC_FLAG, flag);
		return this;
	}
	/**
	 * 设置支持QPBOC
	 * @param flag
	 * @return
	 */
	public InputPBOCInitData setSuppertQPBOC(boolean flag){
		intent.putExtra(IS_QPBOC_SUPPORT_FLAG, flag);
		return this;
	}
	/**
	 * 设置QPBOC强制联机标志
	 * @param flag
	 * @return
	 */
	public InputPBOCInitData setQPBOCForceOnline(boolean flag){
		intent.putExtra(IS_QPBOC_FORCE_ONLINE, flag);
		return this;
	} 
	/**
	 * 设置支持优先PBOC
	 * @param flag
	 * @return
	 */
	public InputPBOCInitData setSuppertPBOCFirst(boolean flag){
		intent.putExtra(IS_SUPPERT_PBOC_FIRST, flag);
		return this;
	}
	/**
	 * 设置调试标志
	 * @return
	 */
	public InputPBOCInitData setDebug(){
		// This can only turn the debug flag on, since no setter here stores false.
		intent.putExtra(IS_DEBUG_FLAG, true);
		return this;
	}
	/**
	 * 是否支持优先PBOC
	 * @return
	 */
	public boolean isPBOCSupportFirst(){
		return intent.getBooleanExtra(IS_SUPPERT_PBOC_FIRST, true);
	}
	/**
	 * 设置交易时间
	 * @param time
	 * @return
	 */
	public InputPBOCInitData setTransactionTime(String time){
		intent.putExtra(TRANSACTION_TIME_FLAG, time);
		return this;
	}
	/**
	 * 设置交易标签
	 * @param cardTag
	 * @return
	 */
	public InputPBOCInitData setCardTag(String[] cardTag){
		intent.putExtra(TRANSACTION_TAG, cardTag);
		return this;
	}
	
	/**
	 * 设置超时时间
	 * @param timeout
	 * @return
	 */
	public InputPBOCInitData setTimeout(int timeout){
		intent.putExtra(TIMEOUT, timeout);
		return this;
	}
	public InputPBOCInitData setICDevice(String sam){
		intent.putExtra(USE_IC_DEVICE_FLAG, sam);
		return this;
	}
	public String getICDevice(){
		return intent.getStringExtra(USE_IC_DEVICE_FLAG);
	}
}
