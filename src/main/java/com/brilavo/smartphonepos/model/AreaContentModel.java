package com.brilavo.smartphonepos.model;

/**
 * One entry of the area tree (a province, city or area); nothing reads its fields.
 */
public class AreaContentModel {
}
