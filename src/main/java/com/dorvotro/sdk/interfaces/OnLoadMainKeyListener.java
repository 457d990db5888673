/*
 * Adds to BaseInterface's callbacks a finish callback that carries the kcv and rsaKcv strings.
 */
package com.dorvotro.sdk.interfaces;

public interface OnLoadMainKeyListener extends BaseInterface{
    public abstract void onFinish(String kcv, String rsaKcv);
}
