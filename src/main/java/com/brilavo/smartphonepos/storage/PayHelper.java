/*
 * Static payment helpers: one copies a payment result into a PayWebBackModel, the other decides
 * whether a payment tag may be used, from a list of pay types plus a fixed set of tags.
 */
package com.brilavo.smartphonepos.storage;

import com.brilavo.smartphonepos.model.PayBackModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.PayWebBackModel;

import java.util.List;

public class PayHelper {
    public static void copyPayBackFields(PayBackModel model, PayWebBackModel webModel) {
        webModel.setOrderid(model.getOrderid());
        webModel.setVerifycancel(model.getVerifycancel());
        // The source amount goes into the target's real amount field; the other fields copy under
        // matching names.
        webModel.setRealamount(model.getAmount());
        webModel.setBillid(model.getBillid());
        webModel.setCardno(model.getCardno());
        webModel.setPaycode(model.getPaycode());
        webModel.setPayname(model.getPayname());
        webModel.setPayfrom(model.getPayfrom());
        webModel.setThdstatus(model.getThdstatus());
        webModel.setTradetype(model.getTradetype());
        webModel.setTrstatus(model.getTrstatus());
    }

    /**
     * A tag is supported when some entry with the same tag has a type string containing the
     * character 5 or 1, or when it is one of the fixed names below, which need no list entry. A
     * null tag is never supported, and a null or empty list leaves only the fixed names.
     */
    public static boolean isPayTypeSupported(String pmtTag, List<PayTypeData> pmtList) {
        boolean supported = false;
        if (pmtList != null && pmtList.size() > 0) {
            // The loop does not stop at the first match; later entries can set the flag but never
            // clear it.
            for (PayTypeData payTypeData : pmtList) {
                if (pmtTag != null && pmtTag.equals(payTypeData.getPmt_tag())) {
                    if (payTypeData.getPmt_type() != null
                            && (payTypeData.getPmt_type().contains("5") || payTypeData.getPmt_type().contains("1"))) {
                        supported = true;
                    }
                }
            }
        }
        return (supported || "Chinaums".equals(pmtTag) || "Srbank".equals(pmtTag) || "Jjccb".equals(pmtTag) || "BankCCBL".equals(pmtTag) || "installment".equals(pmtTag) || "yxtsk".equals(pmtTag) || "yxInTrans".equals(pmtTag) || "BankGZZH".equals(pmtTag) || "Huishang".equals(pmtTag) || "BankCCB".equals(pmtTag));
    }
}
