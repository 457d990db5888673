/*
 * Fixed label strings for a cash-sale receipt: the title and the terminal, merchant, operator,
 * time and transaction-type prefixes.
 */
package com.brilavo.smartphonepos.printer;

public class CashPrintTag {
    // 标题 现金收银
    public static final String TITLE = "现金收银";
    // 终端号：
    public static final String ZDID = "终端号：";
    // 商户号：
    public static final String SHID = "商户号：";
    // 操作员：
    public static final String CZID = "操作员：";
    // 消费时间：
    public static final String TMIE = "消费时间：";
    // 交易类型：消费/SALE
    public static final String TYPE = "交易类型：消费/SALE";
}
