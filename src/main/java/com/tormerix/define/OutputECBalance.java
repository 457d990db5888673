/*
 * Typed wrapper over the inherited Intent's extras holding up to two electronic-cash balances,
 * each stored together with its currency type, with setters that chain.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputECBalance extends BaseDecoration {
    public static final String BALANCE = "balance";
	public static final String CURRENCY_TYPE = "currency";
	public static final String SECOND_BALANCE = "sec_balance";
	public static final String SECOND_CURRENCY_TYPE = "second_currency";
    public OutputECBalance() {
        super(new Intent());
    }
    public OutputECBalance(Intent intent) {
        super(intent);
    }
    /**
     * 设置电子现金余额
     * @param balance
     * @return
     */
    public OutputECBalance setECBalance(String currencyType, int balance){
        // Currency and balance are written as a pair. When the pair was never set, getECBalance
        // returns 0 and getCurrencyType returns null.
        intent.putExtra(CURRENCY_TYPE, currencyType);
        intent.putExtra(BALANCE, balance);
        return this;
    }
    
    public String getCurrencyType(){
    	return intent.getStringExtra(CURRENCY_TYPE);
    }
    /**
     * 获取电子现金余额
     * @return
     */
    public int getECBalance(){
        return intent.getIntExtra(BALANCE, 0);
    }
    
    public OutputECBalance setSecondECBalance(String currencyType, int balance){
        // The second balance uses its own keys, so setting it leaves the first pair untouched.
        intent.putExtra(SECOND_CURRENCY_TYPE, currencyType);
        intent.putExtra(SECOND_BALANCE, balance);
        return this;
    }
    
    public String getSecondCurrencyType(){
    	return intent.getStringExtra(SECOND_CURRENCY_TYPE);
    }
    /**
     * 获取第二电子现金余额
     * @return
     */
    public int getSecondECBalance(){
        return intent.getIntExtra(SECOND_BALANCE, 0);
    }
    
}
