/*
 * Callbacks for the listener passed to EmvHandler's process, balance and log methods. Most ask the
 * application for a choice, amount, PIN or confirmation. onFinish delivers a return code with an
 * EmvProcessResultEntity.
 */
package com.dorvovan.oaf.apiv3.emv;

import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;

import java.util.List;

public interface OnEmvProcessListener {

    public void onCardHolderInputPin(boolean isOnlineEnterPin, int leftTimes);
    public void onCertVerify(String certType, String certInfo);
    public void onConfirmCardNo(CardInfoEntity cardInfoEntity);
    public void onConfirmEcSwitch();
    public void onFinish(int retCode, EmvProcessResultEntity resultEntity);
    public void onOnlineProc();
    public void onRequestAmount();
    public void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> candidateList, boolean isFirstSelect);
}
