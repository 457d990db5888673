/*
 * Holds one lazily created, process-wide instance whose public fields other code reads and writes
 * directly. init must run with a Context before mCurrTran, mTerm and mTran are non-null. The send
 * and receive field tables each have 129 slots, indexes 0 to 128, so an ISO 8583 field number up
 * to 128 indexes them directly.
 */
package com.tormerix.utils;

import android.content.Context;

import com.tormerix.define.CurrTranParam;
import com.tormerix.define.TermParam;
import com.tormerix.define.TranParam;
import com.tormerix.verify.verifyData;

/**
 * Process-wide state of the tormerix service layer: the current card transaction, the terminal and
 * transaction parameters, the ISO 8583 fields that the EMV flow fills in, and the device flags.
 */
public class GlobalTransData {

	/** One ISO 8583 field slot as the EMV flow fills it. */
	public static class IsoFieldData {
		public boolean isSet = false;
		public byte[] content = null;
		public int contentLen = 0;
	}

	private static GlobalTransData instance;

	public Context mContext;
	public CurrTranParam mCurrTran;
	public TermParam mTerm;
	public TranParam mTran;
	/**
	 * Every slot is a separate object built once per instance; this class never replaces these
	 * arrays, so resetting a field means clearing its isSet, content and contentLen.
	 */
	public IsoFieldData[] mSendField = newFields();
	public IsoFieldData[] mRecvField = newFields();
	public verifyData vData = new verifyData();

	public int CardType = 0;
	public String spVersion = null;
	public long ScanTimeout = 0;
	public int SearchCardTimeout = 0;
	public int PowerKeyCount = 0;
	public boolean ifQSupport = false;
	public boolean ifEMV_LOAD_SPEC = false;
	public boolean ifEMV_LOAD_UNSPEC = false;

	private boolean aidInit = false;
	private boolean capkInit = false;
	private int pinpadMode = 1;

	private static IsoFieldData[] newFields() {
		IsoFieldData[] fields = new IsoFieldData[129];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new IsoFieldData();
		}
		return fields;
	}

	/**
	 * Synchronized so that two threads calling this on first use still get the same instance.
	 */
	public static synchronized GlobalTransData getInstance() {
		if (instance == null) {
			instance = new GlobalTransData();
		}
		return instance;
	}

	/**
	 * Each call builds new parameter objects, so references taken earlier keep pointing at the old
	 * ones.
	 */
	public void init(Context context) {
		mContext = context;
		mCurrTran = new CurrTranParam(context);
		mTerm = new TermParam(context);
		mTran = new TranParam(context);
	}

	public boolean getAidInit() {
		return aidInit;
	}

	public void setAidInit(boolean aidInit) {
		this.aidInit = aidInit;
	}

	public boolean getCapkInit() {
		return capkInit;
	}

	public void setCapkInit(boolean capkInit) {
		this.capkInit = capkInit;
	}

	public int getPinpadMode() {
		return pinpadMode;
	}

	public void setPinpadMode(int pinpadMode) {
		this.pinpadMode = pinpadMode;
	}
}
