/*
 * Holds the arguments of M1CardHandler's readBlock, writeBlock and operateBlock: a block number,
 * the block data, a second block number desBlkNo and an operation type.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class BlockEntity {

    private int blkNo;
    /**
     * blkData keeps the caller's array reference; it is not copied and its length is not checked.
     */
    private byte[] blkData;
    private int desBlkNo;
    private M1CardOperTypeEnum operType;

    public int getBlkNo() {
        return blkNo;
    }

    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }

    public byte[] getBlkData() {
        return blkData;
    }

    public void setBlkData(byte[] blkData) {
        this.blkData = blkData;
    }

    public int getDesBlkNo() {
        return desBlkNo;
    }

    public void setDesBlkNo(int desBlkNo) {
        this.desBlkNo = desBlkNo;
    }

    public M1CardOperTypeEnum getOperType() {
        return operType;
    }

    public void setOperType(M1CardOperTypeEnum operType) {
        this.operType = operType;
    }
}
