/*
 * Empty marker interface: implementing it adds no methods or behaviour.
 */
package com.brilavo.smartphonepos.callback2;

public interface PrinterMarker {
}
