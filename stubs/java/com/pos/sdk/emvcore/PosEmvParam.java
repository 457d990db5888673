// Stand-in for the payment terminal SDK class com.pos.sdk.emvcore.PosEmvParam: the terminal's EMV
// parameters (capabilities, merchant name, ...).
package com.pos.sdk.emvcore;

public class PosEmvParam {
    public byte[] MerchName = new byte[41];
    public byte[] MerchCateCode = new byte[2];
    public byte[] MerchId = new byte[15];
    public byte[] TermId = new byte[8];
    public byte TerminalType = 0x22;
    public byte[] Capability = { (byte) 0xE0, (byte) 0xE1, (byte) 0xC8 };
    public byte[] ExCapability = { 0x6F, 0x00, (byte) 0xF0, (byte) 0xA0, 0x01 };
    public byte[] CountryCode = { 0x01, 0x56 };
    public byte[] TransCurrCode = { 0x01, 0x56 };
    public byte TransCurrExp = 2;

    public PosEmvParam() {
    }
}
