// Stand-in for the Bluetooth card terminal SDK (com.chinaums.paymentapi): a sale the terminal approved (amounts in fen; f57/f63: the host's extra fields 57/63, when it sent any).
package com.chinaums.paymentapi.userinterface.result.tradition;

public class ConsumeResult {

    private String amount;
    private String baseAmount;
    private String actualAmount;
    private String discountAmount;
    private String exchangeAmount;
    private String merchantCutAmount;
    private String cardNo;
    private String cardtype;
    private String cardIssuerCode;
    private String cardAcquirerCode;
    private String trace;
    private String batchNo;
    private String referenceNo;
    private String retriReferNo;
    private String oldreferenceNo;
    private String authIdenRespCode;
    private String date;
    private String merchantName;
    private String merchantNo;
    private String terminalNo;
    private String serialNo;
    private String f57;
    private String f63;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(String baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getExchangeAmount() {
        return exchangeAmount;
    }

    public void setExchangeAmount(String exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }

    public String getMerchantCutAmount() {
        return merchantCutAmount;
    }

    public void setMerchantCutAmount(String merchantCutAmount) {
        this.merchantCutAmount = merchantCutAmount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardtype() {
        return cardtype;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public String getCardIssuerCode() {
        return cardIssuerCode;
    }

    public void setCardIssuerCode(String cardIssuerCode) {
        this.cardIssuerCode = cardIssuerCode;
    }

    public String getCardAcquirerCode() {
        return cardAcquirerCode;
    }

    public void setCardAcquirerCode(String cardAcquirerCode) {
        this.cardAcquirerCode = cardAcquirerCode;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getRetriReferNo() {
        return retriReferNo;
    }

    public void setRetriReferNo(String retriReferNo) {
        this.retriReferNo = retriReferNo;
    }

    public String getOldreferenceNo() {
        return oldreferenceNo;
    }

    public void setOldreferenceNo(String oldreferenceNo) {
        this.oldreferenceNo = oldreferenceNo;
    }

    public String getAuthIdenRespCode() {
        return authIdenRespCode;
    }

    public void setAuthIdenRespCode(String authIdenRespCode) {
        this.authIdenRespCode = authIdenRespCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getF57() {
        return f57;
    }

    public void setF57(String f57) {
        this.f57 = f57;
    }

    public String getF63() {
        return f63;
    }

    public void setF63(String f63) {
        this.f63 = f63;
    }
}
