package com.dorvovan.oaf.apiv3.card.cpu;

/** CPU (smart) card in one slot: power, activation and APDU exchange. */
public interface CPUCardHandler {
    boolean powerOn(byte[] atr);
    void powerOff();
    boolean active();
    int exchangeAPDUCmd(APDUEntity apduEntity);
    byte[] exchangeAPDUCmd(byte[] apdu);
}
