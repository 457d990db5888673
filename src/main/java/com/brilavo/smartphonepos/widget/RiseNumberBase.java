/*
 * Empty marker interface that RiseNumberTextView implements; it declares no methods.
 */
package com.brilavo.smartphonepos.widget;

public interface RiseNumberBase {
}
