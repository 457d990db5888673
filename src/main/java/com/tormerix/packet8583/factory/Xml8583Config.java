package com.tormerix.packet8583.factory;

/**
 * Names in the ISO 8583 field file (assets/iso8583.xml).
 */
public class Xml8583Config {
    public static final String FILE = "iso8583.xml";
    public static final String ROOT = "ISO8583Config";
    public static final String FIELD = "field";
}
