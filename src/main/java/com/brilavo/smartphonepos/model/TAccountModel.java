/*
 * Holds one account's identifiers, bank name, balances and today's totals, all as Strings with
 * plain getters and setters and no checks. Nothing is parsed or computed here, so the figures are
 * only as consistent as whatever sets them.
 */
package com.brilavo.smartphonepos.model;

public class TAccountModel {

    /**
     * account_no and act_no are separate fields with separate accessors; setting one never changes
     * the other.
     */
    private String account_no;
    private String account_name;
    private String act_no;
    private String bank_name;
    /**
     * Money values are Strings, so a value such as "12.50" is kept exactly as given. A caller
     * doing arithmetic must parse it and handle null or non-numeric text.
     */
    private String act_balance;
    private String act_cash_amount;
    private String act_amount;
    private String today_in;
    /**
     * The today_ fields are independent of each other; no code here derives today_earn or any
     * other total from the rest.
     */
    private String today_out;
    private String today_cash;
    private String today_buy_app;
    private String today_earn;
    private String today_recharge;

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getAct_amount() {
        return act_amount;
    }

    public String getAct_balance() {
        return act_balance;
    }

    public String getAct_cash_amount() {
        return act_cash_amount;
    }

    public String getAct_no() {
        return act_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getToday_buy_app() {
        return today_buy_app;
    }

    public String getToday_cash() {
        return today_cash;
    }

    public String getToday_earn() {
        return today_earn;
    }

    public String getToday_in() {
        return today_in;
    }

    public String getToday_out() {
        return today_out;
    }

    public String getToday_recharge() {
        return today_recharge;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public void setAct_amount(String act_amount) {
        this.act_amount = act_amount;
    }

    public void setAct_balance(String act_balance) {
        this.act_balance = act_balance;
    }

    public void setAct_cash_amount(String act_cash_amount) {
        this.act_cash_amount = act_cash_amount;
    }

    public void setAct_no(String act_no) {
        this.act_no = act_no;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setToday_buy_app(String today_buy_app) {
        this.today_buy_app = today_buy_app;
    }

    public void setToday_cash(String today_cash) {
        this.today_cash = today_cash;
    }

    public void setToday_earn(String today_earn) {
        this.today_earn = today_earn;
    }

    public void setToday_in(String today_in) {
        this.today_in = today_in;
    }

    public void setToday_out(String today_out) {
        this.today_out = today_out;
    }

    public void setToday_recharge(String today_recharge) {
        this.today_recharge = today_recharge;
    }
}
