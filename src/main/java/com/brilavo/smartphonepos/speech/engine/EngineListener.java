/*
 * Declares an empty listener type with no methods.
 */
package com.brilavo.smartphonepos.speech.engine;

public interface EngineListener {
}
