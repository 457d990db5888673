/*
 * Marker interface extending BaseListener without adding any methods of its own.
 */
package com.brilavo.smartphonepos.callback2;

public interface PageListener extends BaseListener{
}
