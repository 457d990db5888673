package com.brilavo.smartphonepos.scheduler;

/**
 * when you need execute a new task you should use this interface
 */
public interface Dispatcher {

}
