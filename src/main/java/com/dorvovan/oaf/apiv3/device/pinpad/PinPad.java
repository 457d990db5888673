/*
 * Declares the PIN pad operations. Master keys are stored at indexes, and work keys of each
 * WorkKeyTypeEnum kind are written as enData under a master key index. Plain keys sit at their own
 * wKeyIdx. Stored keys serve the calculations, MAC and track encryption, chosen by
 * AlgorithmModeEnum where a call takes one. The online PIN, offline PIN and text entry calls take
 * an OnPinPadInputListener that receives the result. While an entry runs, isInputting and
 * cancelInput query or end it. initPinPad picks the internal or an external pad.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

/** PIN pad with its secure key store: keys, PIN entry, MAC and data encryption. */
public interface PinPad {
    int initPinPad(PinPadTypeEnum pinPadType);
    boolean format();
    int writeMKey(AlgorithmModeEnum algorithmMode, int mKeyIdx, byte[] data, int len);
    int writeMKey(AlgorithmModeEnum algorithmMode, int mKeyIdx, byte[] enData, int enLen, int decMKeyIdx);
    int writeWKey(AlgorithmModeEnum algorithmMode, int mKeyIdx, WorkKeyTypeEnum wKeyType, byte[] enData, int enLen);
    int writePlainKey(int wKeyIdx, byte[] data, int len);
    boolean isKeyExist(int mKeyIdx);
    boolean isKeyExist(int mKeyIdx, WorkKeyTypeEnum wKeyType);
    boolean deleteMKey(int mKeyIdx);
    byte[] calcWKeyKCV(AlgorithmModeEnum algorithmMode, int mKeyIdx, WorkKeyTypeEnum wKeyType);
    byte[] calcByMKey(AlgorithmModeEnum algorithmMode, int mKeyIdx, byte[] data, int len);
    byte[] calcByWKey(AlgorithmModeEnum algorithmMode, int mKeyIdx, WorkKeyTypeEnum wKeyType, byte[] data, int len, CalcModeEnum calcMode);
    /** Single DES with one half of a double-length work key; null where the pad has no such call. */
    default byte[] desByWKey(int mKeyIdx, WorkKeyTypeEnum wKeyType, byte[] data, int len, DesKeyModeEnum keyMode, CalcModeEnum calcMode) {
        return null;
    }
    byte[] desByPlainKey(int wKeyIdx, byte[] data, int len, CalcModeEnum calcMode);
    byte[] calcMac(int mKeyIdx, MacAlgorithmModeEnum macAlgorithm, byte[] data);
    byte[] encryptTrackData(AlgorithmModeEnum algorithmMode, int mKeyIdx, byte[] data, int len);
    int inputOnlinePin(int[] pinLen, int timeoutSec, byte[] pan, int mKeyIdx, PinAlgorithmModeEnum pinAlgorithmMode, OnPinPadInputListener listener);
    int inputOfflinePin(int[] pinLen, int timeoutSec, OnPinPadInputListener listener);
    int inputText(int maxLen, OnPinPadInputListener listener, InputModeEnum inputMode);
    boolean cancelInput();
    boolean isInputting();
    byte[] setPinpadLayout(PinpadLayoutEntity entity);
    int loadKeyByCom(int analog, int bws);
    void cancelLoadKey();
}
