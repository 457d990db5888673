// Stand-in for the payment terminal SDK class com.pos.sdk.emvcore.PosTermInfo: the terminal's EMV
// transaction switches.
package com.pos.sdk.emvcore;

public class PosTermInfo {
    public byte bTransType;
    public byte bTermEcSpt;
    public byte bExceptionFile;
    public byte bForcedOnline;
    public byte bBypassPIN;
    public byte bHolderConfirm;
    public byte bSurportPSESel;

    public PosTermInfo() {
    }

    @Override
    public String toString() {
        return "PosTermInfo[transType=" + bTransType + ", ec=" + bTermEcSpt + ", exceptionFile=" + bExceptionFile
                + ", forcedOnline=" + bForcedOnline + ", bypassPIN=" + bBypassPIN + ", holderConfirm=" + bHolderConfirm
                + ", pse=" + bSurportPSESel + "]";
    }
}
