/*
 * Empty marker interface that PageListener and TitleBarHost extend.
 */
package com.brilavo.smartphonepos.callback2;

public interface BaseListener{

}
