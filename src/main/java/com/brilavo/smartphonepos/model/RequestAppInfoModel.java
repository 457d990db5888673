package com.brilavo.smartphonepos.model;

/**
 * Request of the terminal's app list: the terminal fields of its base alone.
 */
public class RequestAppInfoModel extends PayBackParams {
}
