/*
 * Converts between TransactionData and the column values of transaction_data. getContentValues
 * builds the row to write from a record, and setData builds a record from the cursor's current
 * row. The base DAO calls both after TransactionDataHandler sets it up with the table name and the
 * trace key. The two methods must name the same columns, so a field added to TransactionData needs
 * a put here and a read below.
 */
package com.dorvotro.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tormerix.database.dao.BaseDbManagerDao;
import com.tormerix.database.model.BaseModel;

/**
 * Maps TransactionData to and from the columns of the transaction_data table.
 */
public class TransactionDataDao extends BaseDbManagerDao {

	@Override
	protected ContentValues getContentValues(BaseModel object) {
		// Throws ClassCastException when handed any other BaseModel subtype.
		TransactionData d = (TransactionData) object;
		ContentValues v = new ContentValues();
		// Keys are the column names, spelled exactly as the fields are, including camelCase ones
		// such as installmentAmount and maskedPan.
		v.put("aid", d.getAid());
		v.put("aip", d.getAip());
		v.put("amount", d.getAmount());
		v.put("app_lab", d.getApp_lab());
		v.put("atc", d.getAtc());
		v.put("auth_no", d.getAuth_no());
		v.put("batch_no", d.getBatch_no());
		v.put("card_number", d.getCard_number());
		// The three int fields are always written, as 0 when never set; String fields are written
		// as null when unset.
		v.put("cardtype", d.getCardtype());
		v.put("csn", d.getCsn());
		v.put("date_time", d.getDate_time());
		v.put("exp_date", d.getExp_date());
		v.put("func", d.getFunc());
		v.put("iad", d.getIad());
		v.put("installmentAmount", d.getInstallmentAmount());
		v.put("iss_desc", d.getIss_desc());
		v.put("issuerId2", d.getIssuerId2());
		v.put("maskedPan", d.getMaskedPan());
		v.put("merchant_name", d.getMerchant_name());
		v.put("merchant_no", d.getMerchant_no());
		v.put("oldreferenceNo", d.getOldreferenceNo());
		v.put("oldtrace", d.getOldtrace());
		v.put("operatorNo", d.getOperatorNo());
		v.put("pay_type", d.getPay_type());
		v.put("qrcode", d.getQrcode());
		v.put("referenceNo", d.getReferenceNo());
		v.put("status", d.getStatus());
		v.put("tc", d.getTc());
		v.put("terminal_no", d.getTerminal_no());
		v.put("ticket_no", d.getTicket_no());
		// trace is written like any other column even though it is the primary key.
		v.put("trace", d.getTrace());
		return v;
	}

	@Override
	protected BaseModel setData(Cursor cursor) {
		// Reads only the row the cursor currently points at; this method never moves the cursor.
		TransactionData d = new TransactionData();
		// getColumnIndexOrThrow throws IllegalArgumentException when the query did not select this
		// column, so the cursor must carry every column read here.
		d.setAid(cursor.getString(cursor.getColumnIndexOrThrow("aid")));
		d.setAip(cursor.getString(cursor.getColumnIndexOrThrow("aip")));
		d.setAmount(cursor.getString(cursor.getColumnIndexOrThrow("amount")));
		d.setApp_lab(cursor.getString(cursor.getColumnIndexOrThrow("app_lab")));
		d.setAtc(cursor.getString(cursor.getColumnIndexOrThrow("atc")));
		d.setAuth_no(cursor.getString(cursor.getColumnIndexOrThrow("auth_no")));
		d.setBatch_no(cursor.getString(cursor.getColumnIndexOrThrow("batch_no")));
		d.setCard_number(cursor.getString(cursor.getColumnIndexOrThrow("card_number")));
		// Read with getInt to match the int that getContentValues writes.
		d.setCardtype(cursor.getInt(cursor.getColumnIndexOrThrow("cardtype")));
		d.setCsn(cursor.getString(cursor.getColumnIndexOrThrow("csn")));
		d.setDate_time(cursor.getString(cursor.getColumnIndexOrThrow("date_time")));
		d.setExp_date(cursor.getString(cursor.getColumnIndexOrThrow("exp_date")));
		d.setFunc(cursor.getInt(cursor.getColumnIndexOrThrow("func")));
		d.setIad(cursor.getString(cursor.getColumnIndexOrThrow("iad")));
		d.setInstallmentAmount(cursor.getString(cursor.getColumnIndexOrThrow("installmentAmount")));
		d.setIss_desc(cursor.getString(cursor.getColumnIndexOrThrow("iss_desc")));
		d.setIssuerId2(cursor.getString(cursor.getColumnIndexOrThrow("issuerId2")));
		d.setMaskedPan(cursor.getString(cursor.getColumnIndexOrThrow("maskedPan")));
		d.setMerchant_name(cursor.getString(cursor.getColumnIndexOrThrow("merchant_name")));
		d.setMerchant_no(cursor.getString(cursor.getColumnIndexOrThrow("merchant_no")));
		d.setOldreferenceNo(cursor.getString(cursor.getColumnIndexOrThrow("oldreferenceNo")));
		d.setOldtrace(cursor.getString(cursor.getColumnIndexOrThrow("oldtrace")));
		d.setOperatorNo(cursor.getString(cursor.getColumnIndexOrThrow("operatorNo")));
		d.setPay_type(cursor.getString(cursor.getColumnIndexOrThrow("pay_type")));
		d.setQrcode(cursor.getString(cursor.getColumnIndexOrThrow("qrcode")));
		d.setReferenceNo(cursor.getString(cursor.getColumnIndexOrThrow("referenceNo")));
		d.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
		d.setTc(cursor.getString(cursor.getColumnIndexOrThrow("tc")));
		d.setTerminal_no(cursor.getString(cursor.getColumnIndexOrThrow("terminal_no")));
		d.setTicket_no(cursor.getString(cursor.getColumnIndexOrThrow("ticket_no")));
		// The order of the reads doesn't matter, since each looks up its column by name.
		d.setTrace(cursor.getString(cursor.getColumnIndexOrThrow("trace")));
		return d;
	}
}
