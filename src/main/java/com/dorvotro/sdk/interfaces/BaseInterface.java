/*
 * Declares two callbacks that each report an int code with a message, one for status and one for
 * errors.
 */
package com.dorvotro.sdk.interfaces;

public interface BaseInterface {

    void onStatus(int status, String statusMsg);

    void onError(int errorCode, String message);

}
