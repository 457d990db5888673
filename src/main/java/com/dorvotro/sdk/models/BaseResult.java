/*
 * Result model that extends TransactionData with a result code and message; the constructor copies
 * the listed transaction properties from an existing record.
 */
package com.dorvotro.sdk.models;

import com.dorvotro.sdk.database.TransactionData;

public class BaseResult extends TransactionData {
    public String resultCode; //状态码
    public String resultMsg; //状态说明

    /**
     * data must be non-null, because setData calls its getters straight away.
     */
    public BaseResult(TransactionData data) {
        super();
        setData(data);
    }

    /**
     * Copies the record property by property through the setters. Only the properties named here
     * are carried over, and resultCode and resultMsg are left untouched.
     */
    public void setData(TransactionData data) {
        setAid(data.getAid());
        setAip(data.getAip());
        setAmount(data.getAmount());
        setApp_lab(data.getApp_lab());
        setAtc(data.getAtc());
        setAuth_no(data.getAuth_no());
        setBatch_no(data.getBatch_no());
        setCard_number(data.getCard_number());
        setCardtype(data.getCardtype());
        setCsn(data.getCsn());
        setDate_time(data.getDate_time());
        setExp_date(data.getExp_date());
        setFunc(data.getFunc());
        setIad(data.getIad());
        setInstallmentAmount(data.getInstallmentAmount());
        setIss_desc(data.getIss_desc());
        setIssuerId2(data.getIssuerId2());
        setMaskedPan(data.getMaskedPan());
        setMerchant_name(data.getMerchant_name());
        setMerchant_no(data.getMerchant_no());
        setOldreferenceNo(data.getOldreferenceNo());
        setOldtrace(data.getOldtrace());
        setOperatorNo(data.getOperatorNo());
        setPay_type(data.getPay_type());
        setQrcode(data.getQrcode());
        setReferenceNo(data.getReferenceNo());
        setStatus(data.getStatus());
        setTc(data.getTc());
        setTerminal_no(data.getTerminal_no());
        setTicket_no(data.getTicket_no());
        setTrace(data.getTrace());
    }
}
