/*
 * Declares the card fields as private, fixed-length byte arrays of a ByteStruct type. Each array
 * starts zero-filled and keeps its declared length, from 3 bytes for aid up to 51 for the number,
 * name and track fields.
 */
package com.melmerio.trans.api.data;

import base.data.binary.api.ByteStruct;

public class CardData implements ByteStruct{

    private byte[] cardNumber = new byte[51];

    private byte[] holderName = new byte[51];

    private byte[] track2 = new byte[51];

    private byte[] pinBlockKey = new byte[16];

    private byte[] expiry = new byte[6];

    private byte[] track3 = new byte[51];

    private byte[] macBlock = new byte[16];

    private byte[] checkValue = new byte[6];

    private byte[] aid = new byte[3];
}
