/*
 * Holds the terminal's identity and counters, together with the card data of the transaction in
 * progress, in one synchronized singleton. init loads the terminal values from shared preferences
 * and keeps the preferences, after which each terminal setter writes its value straight back
 * through save; before init those setters change only memory. The card fields are never persisted,
 * and clearCardData wipes them. The terminal values and the pending reversal survive restarts.
 */
package com.dorvotro.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * State of the bank-card transactions: the terminal's identity and counters (TPDU, terminal and
 * merchant ids, trace and batch numbers, the track key as sent by the host, the pending reversal),
 * kept in the "dorvotro_trans" preferences once init has run, and the card data of the transaction
 * in progress, kept in memory.
 */
public class GlobalTransData {

	private static final String PREFS = "dorvotro_trans";
	private static GlobalTransData instance;

	/**
	 * Null until init runs; save checks it and does nothing while it is null.
	 */
	private SharedPreferences prefs;

	// terminal (persisted)
	private String tpdu = "6000000000";
	/**
	 * These defaults apply before init, and init also falls back to them when a key has never been
	 * stored.
	 */
	private String terminalId = "";
	private String merchantId = "";
	private String merchantName = "";
	/**
	 * Kept as an int and formatted only on read, so 42 reads as "000042".
	 */
	private int trace = 1;
	private String batch = "000001";
	private String tdk;
	private String random;
	private String oper = "01";
	/**
	 * The pending reversal: its flag, message bytes and reason are persisted together and survive
	 * restarts.
	 */
	private boolean autoVoidFlag;
	private byte[] autoVoidData;
	private String autoVoidReson;

	// transaction in progress (memory)
	private String amount;
	private String cardNo;
	private String maskedPan;
	private int cardType;
	private String cardSn;
	private String expiredDate;
	private String serviceCode;
	private String track2;
	private String track3;
	private byte[] pin;
	private String icData;
	private String icReversalData;

	public static synchronized GlobalTransData getInstance() {
		if (instance == null) {
			instance = new GlobalTransData();
		}
		return instance;
	}

	/** Reads the terminal values kept by an earlier run; later changes are kept too. */
	public synchronized void init(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		tpdu = prefs.getString("tpdu", tpdu);
		terminalId = prefs.getString("terminalId", terminalId);
		merchantId = prefs.getString("merchantId", merchantId);
		merchantName = prefs.getString("merchantName", merchantName);
		trace = prefs.getInt("trace", trace);
		batch = prefs.getString("batch", batch);
		tdk = prefs.getString("tdk", tdk);
		random = prefs.getString("random", random);
		oper = prefs.getString("oper", oper);
		autoVoidFlag = prefs.getBoolean("autoVoidFlag", false);
		String data = prefs.getString("autoVoidData", null);
		// Byte arrays are kept as Base64 text without line breaks, matching the encoding used in
		// save.
		autoVoidData = data == null ? null : Base64.decode(data, Base64.NO_WRAP);
		autoVoidReson = prefs.getString("autoVoidReson", null);
	}

	private void save(String key, Object value) {
		// Before init nothing is written, but the field in memory has already changed.
		if (prefs == null) return;
		SharedPreferences.Editor e = prefs.edit();
		if (value == null) {
			// Removing the key makes the next init fall back to the field's default. setTpdu(null)
			// followed by a restart gives "6000000000" again, while setTdk(null) gives null.
			e.remove(key);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof byte[]) {
			e.putString(key, Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
		} else {
			e.putString(key, value.toString());
		}
		// apply writes in the background, so the call returns before the value reaches disk.
		e.apply();
	}

	public synchronized String getTpdu() { return tpdu; }

	public synchronized void setTpdu(String tpdu) { this.tpdu = tpdu; save("tpdu", tpdu); }

	public synchronized String getTerminalId() { return terminalId; }

	public synchronized void setTerminalId(String terminalId) { this.terminalId = terminalId; save("terminalId", terminalId); }

	public synchronized String getMerchantId() { return merchantId; }

	public synchronized void setMerchantId(String merchantId) { this.merchantId = merchantId; save("merchantId", merchantId); }

	public synchronized String getMerchanName() { return merchantName; }

	public synchronized void setMerchantName(String merchantName) { this.merchantName = merchantName; save("merchantName", merchantName); }

	/** The trace number of the next message, six digits. */
	public synchronized String getTrace() { return String.format("%06d", trace); }

	/** Moves to the next trace number, 999999 wrapping to 000001. */
	public synchronized void increaseTrace() {
		// At 999999 the next value is 1, which reads as "000001"; any other value moves up by one.
		trace = trace >= 999999 ? 1 : trace + 1;
		save("trace", trace);
	}

	public synchronized String getBatch() { return batch; }

	public synchronized void setBatch(String batch) { this.batch = batch; save("batch", batch); }

	public synchronized String getTdk() { return tdk; }

	public synchronized void setTdk(String tdk) { this.tdk = tdk; save("tdk", tdk); }

	public synchronized String getRandom() { return random; }

	public synchronized void setRandom(String random) { this.random = random; save("random", random); }

	public synchronized String getOper() { return oper; }

	public synchronized void setOper(String oper) { this.oper = oper; save("oper", oper); }

	public synchronized boolean getAutoVoidFlag() { return autoVoidFlag; }

	public synchronized byte[] getAutoVoidData() { return autoVoidData; }

	public synchronized String getAutoVoidReson() { return autoVoidReson; }

	/** Keeps (flag true) or drops (flag false) the reversal message to send before the next transaction. */
	public synchronized void setAutoVoid(boolean flag, String reason, byte[] data) {
		autoVoidFlag = flag;
		// With flag false the reason and data are dropped whatever was passed, and save then
		// removes their keys.
		autoVoidReson = flag ? reason : null;
		autoVoidData = flag ? data : null;
		save("autoVoidFlag", flag);
		save("autoVoidReson", autoVoidReson);
		save("autoVoidData", autoVoidData);
	}

	public synchronized void setAutoVoidReson(String reason) {
		// Changes only the reason; the flag and the message stay as they were.
		autoVoidReson = reason;
		save("autoVoidReson", reason);
	}

	public synchronized String getAmount() { return amount; }

	public synchronized void setAmount(String amount) { this.amount = amount; }

	public synchronized String getCardNo() { return cardNo; }

	public synchronized void setCardNo(String cardNo) { this.cardNo = cardNo; }

	public synchronized String getMaskedPan() { return maskedPan; }

	public synchronized void setMaskedPan(String maskedPan) { this.maskedPan = maskedPan; }

	public synchronized int getCardType() { return cardType; }

	public synchronized void setCardType(int cardType) { this.cardType = cardType; }

	public synchronized String getCardSn() { return cardSn; }

	public synchronized void setCardSn(String cardSn) { this.cardSn = cardSn; }

	public synchronized String getExpiredDate() { return expiredDate; }

	public synchronized void setExpiredDate(String expiredDate) { this.expiredDate = expiredDate; }

	public synchronized String getServiceCode() { return serviceCode; }

	public synchronized void setServiceCode(String serviceCode) { this.serviceCode = serviceCode; }

	public synchronized String getTrack2() { return track2; }

	public synchronized void setTrack2(String track2) { this.track2 = track2; }

	public synchronized String getTrack3() { return track3; }

	public synchronized void setTrack3(String track3) { this.track3 = track3; }

	public synchronized byte[] getPin() { return pin; }

	public synchronized void setPin(byte[] pin) { this.pin = pin; }

	public synchronized String getIcData() { return icData; }

	public synchronized void setIcData(String icData) { this.icData = icData; }

	public synchronized String getIcReversalData() { return icReversalData; }

	public synchronized void setIcReversalData(String icReversalData) { this.icReversalData = icReversalData; }

	/** Forgets the card data of the last transaction. */
	public synchronized void clearCardData() {
		amount = null;
		cardNo = null;
		maskedPan = null;
		// cardType goes back to 0, the int default. Terminal values and the pending reversal are
		// not touched.
		cardType = 0;
		cardSn = null;
		expiredDate = null;
		serviceCode = null;
		track2 = null;
		track3 = null;
		pin = null;
		icData = null;
		icReversalData = null;
	}
}
