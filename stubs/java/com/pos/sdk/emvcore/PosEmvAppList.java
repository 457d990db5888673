// Stand-in for the payment terminal SDK class com.pos.sdk.emvcore.PosEmvAppList: one EMV
// application (AID) parameter set as the kernel keeps it.
package com.pos.sdk.emvcore;

public class PosEmvAppList {
    public byte[] AppName = new byte[33];
    public byte[] AID = new byte[17];
    public byte AidLen;
    public byte SelFlag;
    public byte Priority;
    public byte TargetPer;
    public byte MaxTargetPer;
    public byte FloorLimitCheck;
    public byte RandTransSel;
    public byte VelocityCheck;
    public int FloorLimit;
    public int Threshold;
    public byte[] TACDenial = new byte[6];
    public byte[] TACOnline = new byte[6];
    public byte[] TACDefault = new byte[6];
    public byte[] dDOL = new byte[256];
    public byte[] Version = new byte[3];
    public byte OnlinePinSpt;
    public byte ucECTSIFlg;
    public byte ucECTSIVal;
    public byte ucECTTLFlg;
    public int ulECTTLVal;
    public byte IfContactlessOfflineTransMoneyLimitExist;
    public int ContactlessOfflineTransMoneyLimit;
    public byte IfContactlessTransMoneyLimitExist;
    public int ContactlessTransMoneyLimit;
    public byte IfTermDoCvmMoneyLimitExist;
    public int TermDoCvmMoneyLimit;
    public int TermLeastTransLimit;

    public PosEmvAppList() {
    }
}
