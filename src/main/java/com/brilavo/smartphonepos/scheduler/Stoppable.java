/*
 * Declares one method, stop(), for anything the code can halt.
 */
package com.brilavo.smartphonepos.scheduler;

public interface Stoppable {

    void stop();

}
