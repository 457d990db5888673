/*
 * Totals the purchases and voids in a list of transaction records for settlement. countTrans walks
 * list and raises the count and amount fields through the add methods, and the setters let callers
 * preset or reset those totals. countTrans never clears the totals, so running it twice on the
 * same list doubles every figure.
 */
package com.dorvotro.sdk.models;

import com.tormerix.log.LogUtil;
import com.dorvotro.sdk.database.TransactionData;

import java.util.List;

public class SettleDetails {
    public List<TransactionData> list = null;
    public int PurchaseNum = 0;
    public int VoidNum = 0;
    public long PurAmount = 0;
    public long VoidAmount = 0;

    public void addPurAmount(long value) {
        PurAmount += value;
    }

    public void addPurAmount(String value) {
        // Throws NumberFormatException for a null or non-numeric string; e.g. with PurAmount at
        // 100, adding "250" leaves 350.
        PurAmount += Long.parseLong(value);
    }

    public void addPurchaseNum() {
        this.PurchaseNum++;
    }

    public void addVoidAmount(long value) {
        VoidAmount += value;
    }

    public void addVoidAmount(String value) {
        // Uses the same parsing rules as addPurAmount(String).
        VoidAmount += Long.parseLong(value);
    }

    public void addVoidNum() {
        this.VoidNum++;
    }

    /**
     * A null list leaves all totals unchanged. Records whose func value is anything other than 0,
     * 1 or 5 are logged but not counted.
     */
    public void countTrans() {
        if (list == null) return;
        LogUtil.i(SettleDetails.class, "结算数据解析》》》》");
        for (int i = 0; i < list.size(); i++) {
            String detail = list.get(i).toString();
            LogUtil.i(SettleDetails.class, "解析第" + (i + 1) + "条交易数据>>" + detail);
            // func 0 和 5 计入消费, func 1 计入撤销, 其余不计
            switch (list.get(i).getFunc()) {
                case 0:
                case 5:
                    addPurchaseNum();
                    addPurAmount(list.get(i).getAmount());
                    break;
                case 1:
                    addVoidNum();
                    addVoidAmount(list.get(i).getAmount());
                    break;
            }
        }
    }

    public List<TransactionData> getList() {
        return list;
    }

    public long getPurAmount() {
        return PurAmount;
    }

    public int getPurchaseNum() {
        return PurchaseNum;
    }

    public long getVoidAmount() {
        return VoidAmount;
    }

    public int getVoidNum() {
        return VoidNum;
    }

    public void setList(List<TransactionData> list) {
        this.list = list;
    }

    public void setPurAmount(long purAmount) {
        PurAmount = purAmount;
    }

    public void setPurchaseNum(int purchaseNum) {
        PurchaseNum = purchaseNum;
    }

    public void setVoidAmount(long voidAmount) {
        VoidAmount = voidAmount;
    }

    public void setVoidNum(int voidNum) {
        VoidNum = voidNum;
    }
}
