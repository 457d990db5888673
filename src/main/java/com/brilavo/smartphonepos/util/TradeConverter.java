package com.brilavo.smartphonepos.util;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.model.TradeDataDo;

import java.util.ArrayList;
import java.util.List;

/**
 * A trade as the gateway lists it (TradeDataDo) turned into the models the app pays, refunds, prints and
 * caches with; fields of the same name carry over.
 */
public class TradeConverter {

    public static PayOrderModel toPayOrderModel(TradeDataDo trade) {
        PayOrderModel order = AppData.gson.fromJson(AppData.gson.toJson(trade), PayOrderModel.class);
        order.setApp_para(trade.getApp_list());
        return order;
    }

    public static PayCancelModel toCancelModel(TradeDataDo trade) {
        return AppData.gson.fromJson(AppData.gson.toJson(trade), PayCancelModel.class);
    }

    /**
     * Rows of the trade record list: type, amount, voucher and order number, pay time, and the trade
     * encrypted as an order (type "1") or a refund (type "2").
     */
    public static List<TradeCacheModel> toCacheList(List<TradeDataDo> trades) {
        List<TradeCacheModel> list = new ArrayList<>();
        for (TradeDataDo trade : trades) {
            TradeCacheModel model = new TradeCacheModel();
            model.setType(trade.getOrd_type());
            model.setAmt(trade.getTrade_amount());
            model.setVocher_no(trade.getTrade_no());
            model.setOrder_id(trade.getOrd_no());
            model.setTradeDate(trade.getTrade_pay_time());
            if ("1".equals(trade.getOrd_type())) {
                model.setTrade_model(CryptoUtil.encrypt(AppData.gson.toJson(toPayOrderModel(trade))));
            } else if ("2".equals(trade.getOrd_type())) {
                model.setTrade_model(CryptoUtil.encrypt(AppData.gson.toJson(toCancelModel(trade))));
            }
            list.add(model);
        }
        return list;
    }
}
