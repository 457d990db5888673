/*
 * Creates a new result provider; TaskManager.submit calls it once per submitted task.
 */
package com.brilavo.smartphonepos.net;

public abstract interface ProviderFactory
{
  public abstract ResultProvider create();
}
