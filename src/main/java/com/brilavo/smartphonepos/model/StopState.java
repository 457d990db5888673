package com.brilavo.smartphonepos.model;

/**
 * Run state shared by a task runner and its task: 0 running, 1 cancelled, 2 finished.
 */
public class StopState {
    public volatile int ifstop = 0;
}
