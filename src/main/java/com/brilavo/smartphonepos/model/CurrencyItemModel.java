/*
 * Describes one currency or region entry with nine strings: an API URL, area code, country,
 * currency with its name and sign, a yuan value, and two language values. Nothing is parsed or
 * validated; each accessor stores or returns its field unchanged.
 */
package com.brilavo.smartphonepos.model;

public class CurrencyItemModel {
    private String api_url;
    private String area_code;
    private String country;
    private String currency;
    private String currency_name;
    private String currency_sign;
    /**
     * Held as text, so any arithmetic needs parsing by the caller.
     */
    private String currency_yuan;
    /**
     * lang and language are separate fields with no link; setting one leaves the other unchanged,
     * so both must be filled if both are read.
     */
    private String lang;
    private String  language;

    public String getApi_url() {
        return api_url;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getCurrency_sign() {
        return currency_sign;
    }

    public String getCurrency_yuan() {
        return currency_yuan;
    }

    public String getLang() {
        return lang;
    }

    public String getLanguage() {
        return language;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setCurrency_sign(String currency_sign) {
        this.currency_sign = currency_sign;
    }

    public void setCurrency_yuan(String currency_yuan) {
        this.currency_yuan = currency_yuan;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


}
