// Stand-in for the payment terminal SDK class com.pos.sdk.card.PosCardInfo: what the reader gives
// about the card (attribute/ATR, serial number, track data).
package com.pos.sdk.card;

public class PosCardInfo {
    public int mCardType;
    public int mAttributeType;
    public int mTrackNo;
    public byte[] mTrackData;
    public byte[] mAttribute;
    public byte[] mSerialNum;

    public PosCardInfo() {
    }

    public PosCardInfo(int cardType, int attributeType, int trackNo, byte[] trackData, byte[] attribute) {
        this.mCardType = cardType;
        this.mAttributeType = attributeType;
        this.mTrackNo = trackNo;
        this.mTrackData = trackData;
        this.mAttribute = attribute;
    }
}
