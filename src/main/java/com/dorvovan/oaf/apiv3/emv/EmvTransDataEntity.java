/*
 * Input bundle for EmvHandler.emvProcess. It carries amounts, date and time, merchant and terminal
 * identifiers, a trace number, a channel, a flow type, an algorithm type, one raw byte and three
 * boolean switches. It is a plain holder with no validation or formatting. Amounts, dates and
 * times keep whatever String form the caller supplies, and any reference never set stays null.
 */
package com.dorvovan.oaf.apiv3.emv;

public class EmvTransDataEntity {
    private EmvAlgorithmTypeEnum algType;
    /**
     * Single signed byte, set through setB9C and read through getB9C; the setter's parameter is
     * lower-case but writes this field.
     */
    private byte B9C;
    /**
     * Kept apart from transAmt, and nothing here adds, compares or checks the two amounts.
     */
    private String cashbackAmt;
    private EmvChannelTypeEnum channelType;
    /**
     * The boolean setters are named setIs... while the getters are is..., so tools that expect
     * setDefaultEC-style bean names will not pair them.
     */
    private boolean isDefaultEC;
    /**
     * Written only by setIsQpbocForceLine, whose name differs from both this field and its getter
     * isForceOnline, so callers who want force-online must use that setter.
     */
    private boolean isForceOnline;
    private boolean isSupportEC;
    private String merId;
    private String merName;
    private EmvTransFlowEnum procType;
    private String termId;
    private String traceNo;
    private String transAmt;
    private String transDate;
    private String transTime;

    public EmvAlgorithmTypeEnum getAlgType() {
        return algType;
    }

    public byte getB9C() {
        return B9C;
    }

    public String getCashbackAmt() {
        return cashbackAmt;
    }

    public EmvChannelTypeEnum getChannelType() {
        return channelType;
    }

    public String getMerId() {
        return merId;
    }

    public String getMerName() {
        return merName;
    }

    public EmvTransFlowEnum getProcType() {
        return procType;
    }

    public String getTermId() {
        return termId;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public boolean isDefaultEC() {
        return isDefaultEC;
    }

    public boolean isForceOnline() {
        return isForceOnline;
    }

    public boolean isSupportEC() {
        return isSupportEC;
    }

    public void setAlgType(EmvAlgorithmTypeEnum algType) {
        this.algType = algType;
    }

    public void setB9C(byte b9C) {
        this.B9C = b9C;
    }

    public void setCashbackAmt(String cashbackAmt) {
        this.cashbackAmt = cashbackAmt;
    }

    public void setChannelType(EmvChannelTypeEnum channelType) {
        this.channelType = channelType;
    }

    public void setIsDefaultEC(boolean isDefaultEC) {
        this.isDefaultEC = isDefaultEC;
    }

    public void setIsQpbocForceLine(boolean isForceOnline) {
        this.isForceOnline = isForceOnline;
    }

    public void setIsSupportEC(boolean isSupportEC) {
        this.isSupportEC = isSupportEC;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setProcType(EmvTransFlowEnum procType) {
        this.procType = procType;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }
}
