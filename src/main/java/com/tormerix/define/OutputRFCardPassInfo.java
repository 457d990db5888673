/*
 * Exposes a contactless card type, stored as an integer extra in a wrapped Intent, through a
 * getter and a setter.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputRFCardPassInfo extends BaseDecoration{

    /**
     * 判卡类型标志
     */
    private static final String CARD_TYPE_FLAG = "cardType";
    
    public OutputRFCardPassInfo(Intent intent) {
        super(intent);
    }

    
    public int getRFCardType(){
        // Returns -1 when no card type has been set.
        return intent.getIntExtra(CARD_TYPE_FLAG, -1);
    }
    
    public void setRFCardType(int cardType){
        intent.putExtra(CARD_TYPE_FLAG, cardType);
    }
}
