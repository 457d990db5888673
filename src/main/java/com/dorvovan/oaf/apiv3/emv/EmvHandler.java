/*
 * Contract for running an EMV process and managing the terminal data it uses. It loads or deletes
 * AID and CAPK entries, sets and reads TLV values, and starts a process, balance read or log read
 * that reports through an OnEmvProcessListener. The onSet...Response methods have names that
 * mirror that listener's callbacks. Int returns are status codes whose values are not defined
 * here.
 */
package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

public interface EmvHandler {
    void delAllAid();
    void delAllCapk();
    boolean delOneAid(byte[] aid);
    boolean delOneCapk(byte[] rid, int capkId);
    int emvGetEcBalance(EmvChannelTypeEnum channelType, OnEmvProcessListener listener);
    void emvProcessCancel();
    int emvProcess(EmvTransDataEntity emvTransDataEntity, OnEmvProcessListener listener);
    public int getEmvCardLog(EmvChannelTypeEnum channelType, OnEmvProcessListener listener);
    public int getEmvCardLoadLog(EmvChannelTypeEnum channelType, OnEmvProcessListener listener);
    /**
     * getTlv takes raw tag bytes plus a data source and returns bytes, while getTlvByTags takes
     * tag strings and returns one String.
     */
    byte[] getTlv(byte[] tagList, EmvDataSourceEnum source);
    String getTlvByTags(String[] tagList);
    int initTermConfig(byte[] flag);
    void onSetCertVerifyResponse(boolean response);
    void onSetConfirmCardNoResponse(boolean response);
    void onSetConfirmEcSwitchResponse(boolean response);
    void onSetOnlineProcResponse(int respCode, EmvOnlineResultEntity emvOnlineResultEntity);
    void onSetPinInputResponse(boolean response, boolean bypass);
    void onSetRequestAmountResponse(String amount);
    void onSetSelAppResponse(int index);
    public int clearLog();
    int setAidParaList(List<byte[]> aidParaList);
    int setCAPKList(List<byte[]> capkParaList);
    int setTlv(byte[] tag, byte[] value);
}
