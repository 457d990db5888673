/*
 * Marker interface extending BaseListener and declaring no methods of its own.
 */
package com.brilavo.smartphonepos.callback2;

public interface TitleBarHost extends BaseListener{

}
