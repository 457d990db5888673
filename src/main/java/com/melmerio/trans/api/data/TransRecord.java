/*
 * Gathers one instance of each data structure, plus a 30-byte pin block, into a single record.
 * Every member is created when the record is created, so a new record has no null members.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class TransRecord implements ByteStruct{

    public TrackData track = new TrackData();

    public ServiceCode serviceCode = new ServiceCode();

    /**
     * Named flag but typed as Counter, so it carries that type's three-byte count array.
     */
    public Counter flag = new Counter();

    public Reserved reserved = new Reserved();

    public CardData cardData = new CardData();

    public KeyData keys = new KeyData();

    public ProcessInfo processInfo = new ProcessInfo();

    public ResponseData response = new ResponseData();

    public byte[] pinBlock = new byte[30];
}
