package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Receives the result code of CardReader.searchCard and a CardInfoEntity.
 */
public interface OnCardInfoListener {
    void onCardInfo(int retCode, CardInfoEntity cardInfo);
}
