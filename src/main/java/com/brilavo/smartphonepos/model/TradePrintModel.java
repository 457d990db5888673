/*
 * Declares no fields or methods, so its instances carry no state of their own.
 */
package com.brilavo.smartphonepos.model;

public class TradePrintModel {
}
