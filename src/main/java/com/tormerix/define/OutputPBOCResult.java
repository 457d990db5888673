/*
 * Carries the result of a PBOC transaction in an Intent. It holds an integer result code, up to
 * two electronic-cash balances each paired with a currency code, and TC, reversal and script data
 * strings. Result constants are either the small codes 0 and 1 or steps above 0xFD00. Each balance
 * setter writes the amount and the currency together, while separate getters read them back.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputPBOCResult extends BaseDecoration{
	
	/**
	 * 返回码标签
	 */
	public static final String RESULT_CODE_FLAG = "result";
	
    /**
     * 余额类型标志
     */
    public static final String CURRENCY_TYPE = "currency";
    
    /**
     * 第二余额类型标志
     */
    public static final String SECOND_CURRENCY_TYPE = "second_currency";

    /**
     * 余额标志
     */
    public static final String BALANCE = "balance";
    
    /**
     * 第二余额标志
     */
    public static final String SECOND_BALANCE = "sec_balance";
    
    /**
     * 交易结果数据标志
     */
    public static final String TC_DATA_FLAG = "tcData";
    
    /**
     * 第二次审批请求数据标志
     */
    public static final String REVERSAL_DATA_FLAG = "reversalData";
    
    /**
     * 脚本数据
     */
    public static final String SCRIPT_DATA_FLAG = "scriptData";
    
    
    /**
     * Post-online codes above 1 are this base plus a step: +1 gives 0xFD01 (64769) and +5 gives
     * 0xFD05 (64773), so they never collide with 0 and 1.
     */
    public static final int ONLINE_RESULT_OFFSET = 0xFD00;
    /**
     * 在线审批后处理结果-0，回调函数执行正常，无脚本执行，TC
     */
    public static final int ONLINE_RESULT_TC = 0;
    
    /**
     * 在线审批后处理结果-1。回调函数执行正常，无脚本执行，有二次审批。
     */
    public static final int ONLINE_RESULT_AAC = 1;

    /**
     * 在线审批后处理结果-fd01。 脚本未执行，TC
     */
    public static final int ONLINE_RESULT_SCRIPT_NOT_EXECUTE = ONLINE_RESULT_OFFSET + 1;

    /**
     * 在线审批后处理结果-fd02。  脚本执行失败，TC
     */
    public static final int ONLINE_RESULT_SCRIPT_EXECUTE_FAIL = ONLINE_RESULT_OFFSET + 2;
    
    /**
     * 在线审批后处理结果-fd03。  最终结果TC，脱机批准
     */
    public static final int ONLINE_RESULT_OFFLINE_TC = ONLINE_RESULT_OFFSET + 3;
    
    /**
     * 在线审批后处理结果-fd04。  无脚本执行，二次交易
     */
    public static final int ONLINE_RESULT_NO_SCRIPT = ONLINE_RESULT_OFFSET + 4;
    
    /**
     * 在线审批后处理结果-fd05。  脚本过多（超过2个），二次交易
     */
    public static final int ONLINE_RESULT_TOO_MANY_SCRIPT = ONLINE_RESULT_OFFSET + 5;
    
    /**
     * These reuse 0 and 1, the same values as ONLINE_RESULT_TC and ONLINE_RESULT_AAC, so a result
     * of 0 or 1 matches either pair.
     */
    public static final int AARESULT_TC = 0;
    public static final int AARESULT_AAC = 1;
    


	public OutputPBOCResult() {
		super(new Intent());
	}
	
	public OutputPBOCResult(Intent intent){
		super(intent);
	}
	
	/**
	 * 返回交易结果
	 * @return 返回具体的错误码或执行结果
	 */
	public int getResult(){
		// Returns -1 when nothing was stored, a value none of the constants here uses.
		return intent.getIntExtra(RESULT_CODE_FLAG, -1);
	}
	
	/**
	 * 设置执行结果
	 * @param result
	 */
	public void setResult(int result){
		intent.putExtra(RESULT_CODE_FLAG, result);
	}
	
	/**
	 * 设置电子现金余额
	 * @param currencyCode 货币类型代码
	 * @param balance 余额
	 */
	public void setECBalance(String currencyCode, String balance){
		// Writing both extras in one call keeps balance and currency paired, and a later call
		// replaces both.
		intent.putExtra(CURRENCY_TYPE, currencyCode);
		intent.putExtra(BALANCE, balance);
	}
	
	/**
	 * 返回电子现金余额
	 * @return 返回电子现金余额
	 */
	public String getECBalance(){
		return intent.getStringExtra(BALANCE);
	}
	
	public String getCurrencyType(){
		return intent.getStringExtra(CURRENCY_TYPE);
	}
	
	/**
	 * 设置第二电子现金余额
	 * @param currencyCode 货币类型代码
	 * @param balance 余额
	 */
	public void setSecondECBalance(String currencyCode, String balance){
		// The second balance uses its own two keys, so setting it leaves the first balance and
		// currency untouched.
		intent.putExtra(SECOND_CURRENCY_TYPE, currencyCode);
		intent.putExtra(SECOND_BALANCE, balance);
	}
	
	/**
	 * 返回第二电子现金余额
	 * @return 返回第二电子现金余额
	 */
    public String getSecondECBalance() {
        return intent.getStringExtra(SECOND_BALANCE);
    }
    
    public String getSecondCurrencyType() {
        return intent.getStringExtra(SECOND_CURRENCY_TYPE);
    }

    public String getTCData() {
        // "tcData" and "reversalData" match the keys in OutputPBOCAAData, so both classes wrapping
        // one Intent see the same values.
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

    public String getScriptData() {
        return intent.getStringExtra(SCRIPT_DATA_FLAG);
    }
    
    public void setScriptData(String scriptData) {
        intent.putExtra(SCRIPT_DATA_FLAG, scriptData);
    }
}
