/*
 * Empty interface declaring no methods, so implementing it requires nothing.
 */
package com.brilavo.smartphonepos.base;

public interface BaseListener {}
