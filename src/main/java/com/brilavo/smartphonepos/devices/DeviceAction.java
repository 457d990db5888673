/*
 * Two actions, search and connect, with no behaviour of their own.
 */
package com.brilavo.smartphonepos.devices;

public enum DeviceAction {
	search, connect
}
