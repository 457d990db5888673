/*
 * Declares the memory card calls. The read, write, earse, verify, readEC and updateEC calls each
 * take their own entity that bundles the card type with that call's arguments; reset takes the
 * card type alone.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/** Memory card (AT24Cxx, AT88SCxx, SLE44x2, IS23SC1604) in one slot. */
public interface MemoryCardHandler {
    int reset(CardTypeEnum cardType);
    void powerOff();
    byte[] read(ReadEntity readEntity);
    int write(WriteEntity writeEntity);
    int earse(EraseEntity eraseEntity);
    int verify(VerifyEntity verifyEntity);
    int readEC(ReadECEntity readECEntity);
    int updateEC(UpdateECEntity updateECEntity);
}
