package com.brilavo.smartphonepos.base;

/**
 * 基础回调接口
 */
public interface BaseCallback {}
