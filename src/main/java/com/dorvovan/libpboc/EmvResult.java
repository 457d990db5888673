/*
 * Holds the integer result codes of the EMV kernel, along with a small holder for a response byte
 * array and a qPBOC flag. Success and informational codes are 200 plus an offset from 1 to 15,
 * giving 201 to 215. Error codes are -200 minus an offset from 1 to 35, giving -201 to -235. The
 * sign therefore separates the two groups. The generic SDK_OK (1) and SDK_ERR (-1) sit outside
 * both ranges.
 */
package com.dorvovan.libpboc;

public class EmvResult {

    public static final int SDK_ERR = -1;
    public static final int SDK_OK = 1;
    /**
     * The raw bytes passed to the constructor or setResponse, stored without being parsed.
     */
    private byte[] response;
    /**
     * Defaults to false, because the constructor sets only the response.
     */
    private boolean isQpboc ;

    // error codes count down from this base
    private static final int SDK_ICC_EMV_ERR_BASE = -200;

    // result codes count up from this base
    private static final int SDK_ICC_EMV_OK_BASE = 200;

    /**
     * Worked example of the scheme: 200 + 1 = 201. The success codes are declared out of numeric
     * order further down.
     */
    public static final int SDK_OfflineApprove = SDK_ICC_EMV_OK_BASE + 1;

    /**
     * 200 - 1 gives -201 here. The error offsets run without gaps from 1 to 35, so the lowest code
     * is SDK_Script72TimeOut at -235.
     */
    public static final int SDK_PSENotFoundErr = SDK_ICC_EMV_ERR_BASE - 1;
    public static final int SDK_OfflineDecline = SDK_ICC_EMV_ERR_BASE - 2;
    public static final int SDK_OnlineDecline = SDK_ICC_EMV_ERR_BASE - 3;
    public static final int SDK_IccDataFormatErr = SDK_ICC_EMV_ERR_BASE - 4;
    public static final int SDK_IccCommandErr = SDK_ICC_EMV_ERR_BASE - 5;
    public static final int SDK_IccReturnErr = SDK_ICC_EMV_ERR_BASE - 6;
    public static final int SDK_NoAppSelErr = SDK_ICC_EMV_ERR_BASE - 7;
    public static final int SDK_IccDataRedundErr = SDK_ICC_EMV_ERR_BASE - 8;
    public static final int SDK_CancelTransErr = SDK_ICC_EMV_ERR_BASE - 10;
    public static final int SDK_CardBlockErr = SDK_ICC_EMV_ERR_BASE - 11;
    public static final int SDK_AppTimeOutErr = SDK_ICC_EMV_ERR_BASE - 12;
    public static final int SDK_NeedMagCardErr = SDK_ICC_EMV_ERR_BASE - 13;

    public static final int SDK_AppBlockErr = SDK_ICC_EMV_ERR_BASE - 14;
    public static final int SDK_InitAppNotAcceptErr = SDK_ICC_EMV_ERR_BASE - 15;
    public static final int SDK_AppSelectTryAgainErr = SDK_ICC_EMV_ERR_BASE - 16;
    public static final int SDK_NoLogErr = SDK_ICC_EMV_ERR_BASE - 17;
    public static final int SDK_CDAFormatErr = SDK_ICC_EMV_ERR_BASE - 18;
    /**
     * SDK_OnlineApprove is 202. It shares the OK range with SDK_ReadECBalance (213) and
     * SDK_ICCNoCapk (215).
     */
    public static final int SDK_OnlineApprove = SDK_ICC_EMV_OK_BASE + 2;
    public static final int SDK_IccEasyFlow = SDK_ICC_EMV_OK_BASE + 12;
    public static final int SDK_ReadECBalance = SDK_ICC_EMV_OK_BASE + 13;
    public static final int SDK_TransOK_ARPCErr = SDK_ICC_EMV_OK_BASE + 14;
    public static final int SDK_ICCNoCapk = SDK_ICC_EMV_OK_BASE + 15;

    public static final int SDK_TransTerminateErr = SDK_ICC_EMV_ERR_BASE - 21;
    public static final int SDK_UsePbocErr = SDK_ICC_EMV_ERR_BASE - 23;
    public static final int SDK_AppEffectErr = SDK_ICC_EMV_ERR_BASE - 24;
    public static final int SDK_AppExpiredErr = SDK_ICC_EMV_ERR_BASE - 25;
    public static final int SDK_ECNotSupportErr = SDK_ICC_EMV_ERR_BASE - 26;
    public static final int SDK_ECLoadErr = SDK_ICC_EMV_ERR_BASE - 27;
    public static final int SDK_FixedAidAbsentErr = SDK_ICC_EMV_ERR_BASE - 28;
    public static final int SDK_QpbocReadLastLogErr = SDK_ICC_EMV_ERR_BASE - 29;
    public static final int SDK_QpbocDDAAuthFail = SDK_ICC_EMV_ERR_BASE - 31;
    public static final int SDK_QpbocNoCard = SDK_ICC_EMV_ERR_BASE - 32;
    public static final int SDK_QpbocMoreCards = SDK_ICC_EMV_ERR_BASE - 33;
    public static final int SDK_QpbocAuthNoPerformed = SDK_ICC_EMV_ERR_BASE - 34;
    public static final int SDK_Script72TimeOut = SDK_ICC_EMV_ERR_BASE - 35;
    /**
     * SDK_EcLackBalanceErr is -230. It is declared after -235 but fills the gap between -229 and
     * -231.
     */
    public static final int SDK_EcLackBalanceErr = SDK_ICC_EMV_ERR_BASE - 30;

    public static final int SDK_DispLog = SDK_ICC_EMV_OK_BASE + 8;
    public static final int SDK_UserSelect = SDK_ICC_EMV_OK_BASE + 4;
    public static final int SDK_ShowRandNum = SDK_ICC_EMV_OK_BASE + 5;
    public static final int SDK_NeedRefer = SDK_ICC_EMV_OK_BASE + 6;
    public static final int SDK_NeedReversal = SDK_ICC_EMV_OK_BASE + 7;
    public static final int SDK_TransOnlineApprove = SDK_ICC_EMV_OK_BASE + 10;
    public static final int SDK_TransOfflineApprove = SDK_ICC_EMV_OK_BASE + 11;
    public static final int SDK_OnlineWait = SDK_ICC_EMV_OK_BASE + 3;
    public static final int SDK_TransOfflineDeclineErr = SDK_ICC_EMV_ERR_BASE - 20;
    public static final int SDK_TransOnlineDeclineErr = SDK_ICC_EMV_ERR_BASE - 19;
    public static final int SDK_TransNotAcceptErr = SDK_ICC_EMV_ERR_BASE - 22;

    /**
     * SDK_NotAcceptErr is -209, the offset that was skipped between -208 and -210 above.
     */
    public static final int SDK_NotAcceptErr = SDK_ICC_EMV_ERR_BASE - 9;
    /**
     * SDK_ReadLogEnd is 209. It is the OK-range counterpart to SDK_DispLog at 208.
     */
    public static final int SDK_ReadLogEnd = SDK_ICC_EMV_OK_BASE + 9;

    public EmvResult(byte[] response) {
        this.response = response;
    }

    public byte[] getResponse() {
        return response;
    }

    public boolean isQpboc() {
        return isQpboc;
    }

    public void setQpboc(boolean qpboc) {
        isQpboc = qpboc;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }


}
