package com.brilavo.smartphonepos.model;

/**
 * A cached image's size entry (ImageLoader2.sizeCache); its callers read no member of it.
 */
public class ImgSize {
}
