/*
 * An empty interface: it declares no methods or constants.
 */
package com.brilavo.smartphonepos.database;

public interface DatabaseSource {
}
