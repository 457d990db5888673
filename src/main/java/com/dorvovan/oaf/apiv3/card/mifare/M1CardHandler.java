package com.dorvovan.oaf.apiv3.card.mifare;

/** Mifare Classic (M1) card on the contactless reader. */
public interface M1CardHandler {
    String readUid();
    int authority(AuthEntity authEntity);
    int readBlock(BlockEntity blkEntity);
    int writeBlock(BlockEntity blkEntity);
    int operateBlock(BlockEntity blkEntity);
}
