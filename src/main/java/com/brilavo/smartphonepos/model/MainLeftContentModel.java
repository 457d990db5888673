package com.brilavo.smartphonepos.model;

/**
 * One entry of the left menu tree (a parent or a child); nothing reads its fields.
 */
public class MainLeftContentModel {
}
