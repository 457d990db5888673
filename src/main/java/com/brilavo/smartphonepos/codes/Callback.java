/*
 * Declares Callback, a public interface with no methods.
 */
package com.brilavo.smartphonepos.codes;

public interface Callback {
}
