/*
 * Runs M1 card commands on the RF reader through Ddi. authority authenticates one block with a key
 * and card UID, operateBlock runs increment, decrement or backup on a block, readBlock and
 * writeBlock move raw block data, and readUid fetches the UID as hex. The class holds no mutable
 * state. Each method builds driver arguments from the given entity, narrows block numbers to byte
 * and turns the driver result into an API code. Block numbers of 255 or more are refused with -1
 * before any driver call. A caught exception gives -10301 in authority and -1 elsewhere.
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
 * Bridges the M1 card API to Ddi rf calls. Each method maps driver results the same way: 0 stays
 * 0, -7 becomes -4, -6 becomes -2, and anything else becomes the method's general failure code.
 */
class DdiM1CardHandler implements M1CardHandler {

    private final String tag = "M1CardHandlerService";

    @Override
    public int authority(AuthEntity authEntity) {
        int ret = -1;
        try {
            // A null authEntity throws here and is caught below, giving -10301.
            M1KeyTypeEnum m1KeyTypeEnum = authEntity.getKeyType();
            String serialNo = authEntity.getUid();
            int blockNo = authEntity.getBlkNo();
            byte[] password = authEntity.getPwd();
            LogUtils.debug("keyType:" + m1KeyTypeEnum + "\nserialNo:"
                    + serialNo + "\nblkNo:" + blockNo);
            //若块号达到255，则不能授权，应结束M1操作
            if (blockNo >= 255){
                // This guard returns -1, not the -10301 used for every other authority failure.
                return -1;
            }
            StrMfAuth strMfAuth = new StrMfAuth();
            // Any key type other than KEYTYPE_A, null included, authenticates with mode 0x61.
            if (m1KeyTypeEnum == M1KeyTypeEnum.KEYTYPE_A) {
                strMfAuth.setAuthmode((byte) 0x60);
            } else {
                strMfAuth.setAuthmode((byte) 0x61);
            }
            // The block number is narrowed to a byte, and the guard above keeps it below 255.
            strMfAuth.setBlock((byte) blockNo);
            strMfAuth.setKey(password);
            // The UID arrives as a hex string and is converted to bytes for the driver. Any
            // exception from the conversion or the driver call lands in the catch and gives
            // -10301.
            strMfAuth.setUid(ByteUtils.hexString2ByteArray(serialNo));
            ret = Ddi.ddi_rf_ioctl_Mf_Auth(strMfAuth);
            LogUtils.debug("ddi_rf_ioctl_Mf_Auth return:{}", ret);
        } catch (Exception e) {
            e.printStackTrace();
            return -10301;
        }
        if (ret == 0) {
            return 0;
        } else if (ret == -7) {
            return -4;
        } else if (ret == -6) {
            return -2;
        } else {
            return -10301;
        }
    }

    @Override
    public int operateBlock(BlockEntity operBlk) {
        int ret = -1;
        try {
            int blkNo = operBlk.getBlkNo();
            byte[] data = operBlk.getBlkData();
            int desBlkNo = operBlk.getDesBlkNo();
            M1CardOperTypeEnum operationType = operBlk.getOperType();
            //若块号达到255，则不能操作，应结束M1操作
            if(blkNo >= 255) {
                return -1;
            }
            // Only INCREMENT and DECREMENT read data, using the int that ByteUtils.bytesToInt
            // builds from data at offset 0. Any other type, null included, calls
            // ddi_rf_ioctl_baclupValue from blkNo to desBlkNo and ignores data.
            if (operationType == M1CardOperTypeEnum.INCREMENT) {
                ret = Ddi.ddi_rf_ioctl_incValue((byte) blkNo, ByteUtils.bytesToInt(data,0));
                LogUtils.debug("ddi_rf_ioctl_incValue return:{}", ret);
            } else if (operationType == M1CardOperTypeEnum.DECREMENT) {
                ret = Ddi.ddi_rf_ioctl_decValue((byte) blkNo, ByteUtils.bytesToInt(data,0));
                LogUtils.debug("ddi_rf_ioctl_decValue return:{}", ret);
            } else {
                // desBlkNo has no range guard, so its byte narrowing wraps. Example: 300 becomes
                // 44.
                ret = Ddi.ddi_rf_ioctl_baclupValue((byte) blkNo, (byte) desBlkNo);
                LogUtils.debug("ddi_rf_ioctl_baclupValue return:{}", ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        if (ret == 0) {
            return 0;
        } else if (ret == -7) {
            return -4;
        } else if (ret == -6) {
            return -2;
        } else {
            return -1;
        }
    }

    @Override
    public int readBlock(BlockEntity readBlk) {
        int ret = -1;
        try {
            int blkNo = readBlk.getBlkNo();
            // A block is read as 16 raw bytes.
            byte[] blkValue = new byte[16];
            //若块号达到255，则不能操作，应结束M1操作
            if(blkNo >= 255) {
                return -1;
            }
            ret = Ddi.ddi_rf_ioctl_readRaw((byte) blkNo, blkValue);
            LogUtils.debug("ddi_rf_ioctl_readRaw return:{}", ret);
            // The entity's data is replaced only on success. On failure it keeps whatever it held.
            if (ret == 0) {
                LogUtils.debug("blkValue:{}", ByteUtils.byteArray2HexStringWithSpace(blkValue));
                readBlk.setBlkData(blkValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        if (ret == 0) {
            return 0;
        } else if (ret == -7) {
            return -4;
        } else if (ret == -6) {
            return -2;
        } else {
            return -1;
        }
    }

    @Override
    public String readUid() {
        // readUid has no try/catch, so an exception from the driver or the conversion reaches the
        // caller. A non-zero driver result returns null.
        String serialNo = null;
        byte[] readUid = new byte[10];
        int ret = Ddi.ddi_rf_ioctl_Uid(readUid);
        if (ret == 0) {
            // Byte 0 holds the UID length and the UID follows from byte 1. bcdByteArray2Int turns
            // the length byte into a count n, and bytes 1..n are copied. Example: n = 4 copies
            // bytes 1 to 4, giving 8 hex characters. If n went past 9, copyOfRange would pad the
            // copy with zeros.
            int length = readUid[0];
            byte[] data = Arrays.copyOfRange(readUid, 1, ByteUtils.bcdByteArray2Int((byte) 0x0, (byte) length) + 1);
            serialNo = ByteUtils.byteArray2HexString(data);
        }
        return serialNo;
    }

    @Override
    public int writeBlock(BlockEntity writeBlk) {
        int ret = -1;
        try {
            int blkNo = writeBlk.getBlkNo();
            //若块号达到255，则不能操作，应结束M1操作
            if(blkNo >= 255) {
                return -1;
            }
            // data is passed to the driver as it stands, with no length check here.
            byte[] data = writeBlk.getBlkData();
            ret = Ddi.ddi_rf_ioctl_writeRaw((byte) blkNo, data);
            LogUtils.debug("ddi_rf_ioctl_writeRaw return:{}", ret);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        if (ret == 0) {
            return 0;
        } else if (ret == -7) {
            return -4;
        } else if (ret == -6) {
            return -2;
        } else {
            return -1;
        }

    }

}
