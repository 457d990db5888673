/*
 * Holds one language and region entry: language codes, country, area code and currency details.
 * All eight fields are strings that start null, and each setter stores its argument unchanged, so
 * reading any field before the entry is filled returns null.
 */
package com.brilavo.smartphonepos.model;

public class LanguageModel {

	private String lang;
	private String country;
	private String language;
	private String area_code;
	/**
	 * The four currency fields are set one by one, and nothing here derives one from another.
	 */
	private String currency;
	private String currency_sign;
	private String currency_yuan;
	private String currency_name;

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
