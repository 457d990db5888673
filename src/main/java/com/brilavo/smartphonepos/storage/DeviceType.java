/*
 * Kinds of device connection the code distinguishes: Bluetooth and audio.
 */
package com.brilavo.smartphonepos.storage;

public enum DeviceType {
  BLUETOOTH, AUDIO
}
