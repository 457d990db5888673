/*
 * Wraps the DDI RF Mifare calls for authentication, value operations, raw block reads and writes,
 * and UID reads. The block methods reject block numbers of 255 or more and then call the driver
 * with the block cast to a byte. Driver results map the same way in each: 0 becomes 0, -7 becomes
 * -4 and -6 becomes -2. Other codes and caught exceptions give -1, except in authority, which
 * gives -10301.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.card.mifare.AuthEntity;
import com.dorvovan.oaf.apiv3.card.mifare.BlockEntity;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardOperTypeEnum;
import com.dorvovan.oaf.apiv3.card.mifare.M1KeyTypeEnum;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrMfAuth;

import java.util.Arrays;

/**
 * 此类包含有关mifare的验证,操作，读卡UID以及读写数据块的函数.
 * This class contains validation, operation, reading the card UID, and reading
 * and writing data blocks of mifare.
 */

class M1CardHandlerImpl implements M1CardHandler {

    private final String TAG = "M1CardHandlerService";

    @Override
    public int authority(AuthEntity authEntity) {
        try {

            M1KeyTypeEnum keyType = authEntity.getKeyType();
            String serialNo = authEntity.getUid();
            int blkNo = authEntity.getBlkNo();
            byte[] pwd = authEntity.getPwd();

            LogUtils.debug("keyType:" + keyType +
                    "\nserialNo:" + serialNo
                    + "" + blkNo);


            int returnVal;

            // Only the upper bound is checked; a negative block number passes through to the byte
            // cast.
            if (blkNo >= 255) {
                return -1;
            }

            StrMfAuth mifareStruct = new StrMfAuth();
            // KEYTYPE_A selects mode 0x60, and any other key type, including null, selects 0x61.
            if (keyType == M1KeyTypeEnum.KEYTYPE_A) {
                mifareStruct.setAuthmode((byte) 0x60);
            } else {
                mifareStruct.setAuthmode((byte) 0x61);
            }

            mifareStruct.setBlock((byte) (blkNo));
            mifareStruct.setKey(pwd);
            // The UID is given as a hex string, for example as returned by readUid.
            mifareStruct.setUid(ByteUtils.hexString2ByteArray(serialNo));
            returnVal = Ddi.ddi_rf_ioctl_Mf_Auth(mifareStruct);

            LogUtils.debug("ddi_rf_ioctl_Mf_Auth return:{}", returnVal);

            if (returnVal == 0) {
                return 0;
            } else if (returnVal == -7) {
                return -4;
            } else if (returnVal == -6) {
                return -2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -10301;
    }

    @Override
    public int operateBlock(BlockEntity blkEntity) {

        try {
            int blkNo = blkEntity.getBlkNo();
            byte[] blkData = blkEntity.getBlkData();
            int desBlkNo = blkEntity.getDesBlkNo();
            M1CardOperTypeEnum operType = blkEntity.getOperType();
            int returnVal;

            if (blkNo >= 255) {
                return -1;
            }

            if (operType == M1CardOperTypeEnum.INCREMENT) {
                returnVal = Ddi.ddi_rf_ioctl_incValue((byte) blkNo, ByteUtils.bytesToInt(blkData, 0));
                LogUtils.debug("ddi_rf_ioctl_incValue return:{}", returnVal);

            } else if (operType == M1CardOperTypeEnum.DECREMENT) {
                returnVal = Ddi.ddi_rf_ioctl_decValue((byte) blkNo, ByteUtils.bytesToInt(blkData, 0));
                LogUtils.debug("ddi_rf_ioctl_decValue return:{}", returnVal);
            } else {
                // Any other operation type, including null, copies the value block blkNo into
                // desBlkNo.
                returnVal = Ddi.ddi_rf_ioctl_baclupValue((byte) blkNo, (byte) desBlkNo);
                LogUtils.debug("ddi_rf_ioctl_baclupValue return:{}", returnVal);
            }

            if (returnVal == 0) {
                return 0;
            } else if (returnVal == -7) {
                return -4;
            }else if (returnVal == -6) {
                return -2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int readBlock(BlockEntity blkEntity) {
        try {
            int blkNo = blkEntity.getBlkNo();
            byte[] blkData = new byte[16];
            int returnVal;

            if (blkNo >= 255) {
                return -1;
            }

            returnVal = Ddi.ddi_rf_ioctl_readRaw((byte) blkNo, blkData);
            LogUtils.debug("ddi_rf_ioctl_readRaw return:{}", returnVal);

            if (returnVal == 0) {

                LogUtils.debug("blkValue:{}", ByteUtils.byteArray2HexStringWithSpace(blkData));
                blkEntity.setBlkData(blkData);
                return 0;

            } else if (returnVal == -7) {
                return -4;
            }else if (returnVal == -6) {
                return -2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public String readUid() {
        byte uidData[] = new byte[10];

        int retVal = Ddi.ddi_rf_ioctl_Uid(uidData);

        if (retVal == 0) {
            String uidHexStr = ByteUtils.byteArray2HexString(Arrays.copyOfRange(uidData, 1, 1 + ByteUtils.bcdByteArray2Int((byte) 0x00, (uidData[0]))));
            return uidHexStr;
        }

        return null;
    }

    @Override
    public int writeBlock(BlockEntity blkEntity) {

        try {
            int blkNo = blkEntity.getBlkNo();
            int returnVal;

            if (blkNo >= 255) {
                return -1;
            }

            returnVal = Ddi.ddi_rf_ioctl_writeRaw((byte) blkNo, blkEntity.getBlkData());
            LogUtils.debug("ddi_rf_ioctl_writeRaw return:{}", returnVal);

            if (returnVal == 0) {
                return 0;
            } else if (returnVal == -7) {
                return -4;
            }else if (returnVal == -6) {
                return -2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
