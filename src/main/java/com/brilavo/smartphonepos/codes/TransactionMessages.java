/*
 * Turns a payment host's response code into the text an Android POS screen shows for a transaction
 * result. The single static method holds no state between calls and needs a Context only to
 * resolve string resources. It tests the code against a long chain of exact string comparisons. A
 * hit produces a two-line message: the resource `cwm` plus the code on the first line, and a fixed
 * Chinese explanation on the second. A miss returns the localized `error` resource on its own.
 */
package com.brilavo.smartphonepos.codes;

import android.content.Context;

import com.brilavo.smartphonepos.sxnx.R;

/**
 * Holds no fields and no instance logic, so callers use the static method directly without
 * creating an instance.
 */
public class TransactionMessages {

    /**
     * Builds the message shown for a host response code; unknown codes yield the generic error text.
     */
    public static String buildResultMessage(Context context, String code) {
        // Resolved before any comparison, in the Context's current locale, although only the final
        // fallback branch returns it.
        String baseError = context.getString(R.string.error);
        // Starts empty. Every matched branch appends exactly three pieces, so the builder is never
        // empty by the time it is returned.
        StringBuilder resultBuilder = new StringBuilder();

        // Each test calls equals on the literal, so a null code makes every test false and reaches
        // the fallback instead of throwing. Matching is exact, case-sensitive and untrimmed: "01",
        // " 1" or "a0" all miss. Single-digit codes are written without a leading zero, so a
        // two-character "05" does not match "5".
        if ("1".equals(code)) {
            // Prefix, then the code verbatim, then a newline and the explanation. For "1" the
            // result is the cwm text followed by "1", a line break, and the Chinese sentence,
            // which shows as two lines.
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // The explanations are literal Chinese strings rather than resources, so only the
            // prefix follows the device locale. This exact sentence also appears for codes 2, 44,
            // 52, 53 and 56, so rewording one branch leaves the others unchanged.
            resultBuilder.append("\n交易失败，请持卡人咨询发卡银行");
        } else if ("2".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请持卡人咨询发卡银行");
        } else if ("3".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n商户未登记，请商户联系收单机构");
        } else if ("4".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n没收卡,请咨询发卡银行");
        } else if ("5".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n持卡人认证失败，请持卡人咨询发卡银行");
        } else if ("6".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，发卡银行故障，请稍后重试");
        } else if ("7".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请咨询发卡银行");
        } else if ("8".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // The same retry text is used for codes 20 and 30, so a change here must be repeated
            // there to keep them consistent.
            resultBuilder.append("\n交易失败，请重试");
        } else if ("9".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，发卡银行不支持该交易，请咨询发卡银行");
        } else if ("12".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易无效，发卡银行不支持该交易");
        } else if ("13".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // Codes 13 and 61 both tell the user to re-enter the amount. This method only formats
            // text and does not reopen any input screen.
            resultBuilder.append("\n交易金额无效，请重新输入");
        } else if ("14".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n卡号无效，请持卡人咨询发卡银行");
        } else if ("15".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n此卡不能受理，请与银行卡服务中心联系处理");
        } else if ("17".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易被取消,请重试");
        } else if ("19".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请重试或咨询发卡银行");
        } else if ("20".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请重试");
        } else if ("21".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，该卡未初始化或睡眠卡，请咨询发卡银行");
        } else if ("22".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n操作有误，请重试");
        } else if ("23".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请咨询发卡银行");
        } else if ("30".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请重试");
        } else if ("31".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n此卡暂不能受理，请稍后重试");
        } else if ("33".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // Codes 33 and 54 share this expired-card text. Codes 34, 35, 37 and 67 share a
            // separate card-retention text.
            resultBuilder.append("\n过期卡，请咨询发卡银行");
        } else if ("34".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n没收卡，请咨询发卡银行");
        } else if ("35".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n没收卡，请咨询发卡银行");
        } else if ("36".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n此卡有误，请咨询发卡银行");
        } else if ("37".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n没收卡，请咨询发卡银行");
        } else if ("38".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // Shared word for word with code 75. Both report that the PIN retry limit was
            // exceeded.
            resultBuilder.append("\n密码错误次数超过限制，请持卡人咨询发卡银行");
        } else if ("40".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请咨询发卡银行");
        } else if ("41".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n挂失卡，请没收");
        } else if ("42".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，无此账户，请持卡人咨询发卡银行");
        } else if ("43".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n被窃卡，请没收");
        } else if ("44".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请持卡人咨询发卡银行");
        } else if ("51".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // Worked example: for code "51" the result is the cwm text + "51" + "\n" + a sentence
            // saying the balance is insufficient and asking the user to check.
            resultBuilder.append("\n余额不足，请查询");
        } else if ("52".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请持卡人咨询发卡银行");
        } else if ("53".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请持卡人咨询发卡银行");
        } else if ("54".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n过期卡，请咨询发卡银行");
        } else if ("55".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // The warning about three consecutive wrong PIN entries is display text only. Nothing
            // here counts attempts or freezes anything.
            resultBuilder.append("\n密码有误，请重试。连续输错3次可能被暂时冻结");
        } else if ("56".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请持卡人咨询发卡银行");
        } else if ("57".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，不允许此卡交易，请持卡人咨询发卡银行");
        } else if ("58".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // The text asks the operator to sign in again or contact the acquirer. Any sign-in has
            // to be started by the caller, not by this method.
            resultBuilder.append("\n终端无效，请重新签到或联系收单机构");
        } else if ("59".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请重试或联系收单机构");
        } else if ("61".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易金额超过限制，请重新输入");
        } else if ("62".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请咨询发卡银行");
        } else if ("64".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，交易金额与原交易不匹配");
        } else if ("65".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n超出消费次数限制，请持卡人咨询发卡银行");
        } else if ("67".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n没收卡，请咨询发卡银行");
        } else if ("68".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易超时，请重试");
        } else if ("75".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n密码错误次数超过限制，请持卡人咨询发卡银行");
        } else if ("76".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n无效账户");
        } else if ("90".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // Codes 90, 91 and 92 all ask for a later retry. 91 and 92 have identical text, while
            // 90 adds that the system is switching over.
            resultBuilder.append("\n交易失败，系统切换中，请稍后重试");
        } else if ("91".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请稍后重试");
        } else if ("92".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易失败，请稍后重试");
        } else if ("93".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易违法、不能完成");
        } else if ("94".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n拒绝，重复交易，请稍后重试");
        } else if ("96".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n系统异常、失效");
        } else if ("97".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n终端未登记，请联系收单机构");
        } else if ("98".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易超时，请重试");
        } else if ("99".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n校验错误，请重试");
        } else if ("A0".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // Same text as code 99, so the two codes can only be told apart by the code on the
            // first line.
            resultBuilder.append("\n校验错误，请重试");
        } else if ("A1".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n转账货币不一致");
        } else if ("A2".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // Codes A2, A4, A5 and A6 say the transaction succeeded and ask the user to confirm
            // with the issuer. They still get the same cwm prefix as the failures, so the message
            // format alone does not show success.
            resultBuilder.append("\n交易成功，请向发卡行确认");
        } else if ("A3".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n账户不正确");
        } else if ("A4".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易成功，请向发卡行确认");
        } else if ("A5".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易成功，请向发卡行确认");
        } else if ("A6".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易成功，请向发卡行确认");
        } else if ("A7".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n交易拒绝，系统异常，请稍后重试");
        } else if ("C1".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n受理行状态非法");
        } else if ("R6".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n转入行无此账户");
        } else if ("FF".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // Code "FF" reports a system timeout. Codes 68 and 98 instead use a shared timeout
            // text that asks for a retry.
            resultBuilder.append("\n系统超时");
        } else if ("M0".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            resultBuilder.append("\n暂时不支持该银行卡的余额查询功能");
        } else if ("ZA".equals(code)) {
            resultBuilder.append(context.getString(R.string.cwm));
            resultBuilder.append(code);
            // The last listed code. Its text asks for batch settlement to be done the next day.
            resultBuilder.append("\n请明天进行批量结算操作");
        } else {
            return baseError;
        }

        // Always prefix + code + "\n" + explanation, with no trailing newline.
        return resultBuilder.toString();
    }
}
