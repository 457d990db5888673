/*
 * Keeps the device's local copy of the signed-in user's profile, the user's app list, store
 * catalogue entries and per-app roles in SQLite, in one of two storage modes chosen by
 * AppData.useSqlCipher. In cipher mode the whole file basedata_encode.db is opened through
 * SQLCipher with AppData.dbPassword, and values are stored exactly as given. In plain mode
 * basedata.db is an ordinary SQLite file, and most values pass through encryptField on the way in
 * and decryptField on the way out, while lookup keys such as app_id stay readable so that where
 * clauses still match. Each public method branches on the flag, opens the database, runs its
 * writes inside a transaction, and closes or releases the database before returning. Writers pair
 * with readers: saveAppList, saveAppItem, updateAppDetail and updateAppToken feed getAllApps and
 * getAppItem; saveStoreItems and then updateStoreApp feed getStoreApps; saveRoles feeds getRoles;
 * saveUserData feeds getUserData.
 */
package com.brilavo.smartphonepos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.AppGeneralData.AppItemData;
import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.model.SettingModel;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.model.StoreItem.StoreAppItem;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AppDataStore {
	/**
	 * The constructor creates only one of these two helpers, so the other stays null, and each
	 * method reaches only the helper that matches the current mode.
	 */
	private PlainDbHelper plainHelper;
	private CipherDbHelper cipherHelper;
	
	/**
	 * These are the two database file names. The helper built for the current mode picks one of
	 * them, so each mode keeps its rows in its own file.
	 */
	private static String dbName = "basedata.db";
	private static String encodedDbName = "basedata_encode.db";
	
	/**
	 * Both connection fields are static, so every instance shares them. Each method branch assigns
	 * the field at its start before using it, and no method relies on a connection left open by an
	 * earlier call.
	 */
	private static net.sqlcipher.database.SQLiteDatabase cipherDb;
	private static SQLiteDatabase plainDb;

	/**
	 * Column names for the user_data table. saveUserData fills every one of them, but getUserData
	 * reads back only scr_id, mct_name, mct_no, shop_name, user_name, true_name and mobile.
	 */
	private final String scrIdCol = "scr_id";
	private final String userNameCol = "user_name";
	private final String trueNameCol 		= "true_name";
	private final String rolesIdCol 		= "roles_id";
	private final String roleNameCol 	= "role_name";
	private final String mobileCol 	= "mobile";
	private final String shopNumCol 	= "shop_num";
	private final String shopCol = "shop";
	private final String shopNoCol = "shop_no";
	private final String logoCol = "logo";
	private final String faceCol = "face";
	private final String statusCol = "status";
	private final String brandNameCol = "brand_name";
	private final String shopNameCol="shop_name";
	private final String orgNoCol = "org_no";
	private final String mctNameCol = "mct_name";
	private final String mctNoCol = "mct_no";
	private final String shopFullNameCol = "shop_full_name";
	private final String agentNoCol = "agent_no";
	/**
	 * scr_id is the primary key of user_data. A column default of '' applies only when an insert
	 * leaves that column out. SQLite does not enforce varchar lengths, so longer values, including
	 * the longer encrypted text written in plain mode, are still stored.
	 */
	private final String createUserDataSql="create table user_data ("
			+ scrIdCol + " varchar(32) not null primary key ,"
			+userNameCol + " varchar(20) not null default '',"
			+ trueNameCol + " varchar(20),"
			+ rolesIdCol + " varchar(30) not null default '',"
			+ roleNameCol + " varchar(30) not null default '',"
			+ mobileCol+" varchar(20),"
			+ shopNumCol + " varchar(20) not null default '',"
			+shopCol+" varchar(50),"
			+shopNoCol+" varchar(20) not null default '',"
			+logoCol+" varchar(100) not null default '',"
			+faceCol+" varchar(20),"
			+statusCol+" varchar(5) not null default '',"
			+brandNameCol+" varchar(50),"
			+shopNameCol+" varchar(100) not null default '',"
			+orgNoCol+" varchar(50),"
			+mctNameCol+" varchar(100) not null default '',"
			+mctNoCol+" varchar(20) not null default '',"
			+shopFullNameCol+" varchar(100) not null default '',"
			+agentNoCol+" varchar(20) )";
	
	/**
	 * Column names for app_data. app_id through app_ver are reused as the leading columns of
	 * store_data, and statusCol comes from the user_data group and is reused here.
	 */
	private final String appIdCol 	= "app_id";
	private final String appNameCol 		= "app_name";
	private final String appSizeCol 		= "app_size";
	private final String appTypeCol 		= "app_type";
	private final String aptIdCol 		= "apt_id";
	private final String aptNameCol 		= "apt_name";
	private final String appLogoCol 			= "app_logo";
	private final String appVerCol 		= "app_ver";
	private final String verVerCol 		= "ver_ver";
	private final String buyTimeCol 		= "buy_time";
	private final String expiredDateCol 	= "expired_date";
	private final String opt1Col 			= "opt1";
	private final String opt2Col 			= "opt2";
	private final String opt3Col          = "opt3";
	private final String appInsideCol 	= "app_inside";
	private final String appTokenCol 	= "app_token";
	private final String tmlUrlCol 		= "tml_url";
	private final String downUrlCol 		= "down_url";
	private final String aesKeyCol 		= "aes_key";
	private final String settingCol 		= "setting";
	private final String verNumCol="ver_num";
	private final String verTypeCol="ver_type";
	private final String verSizeCol="ver_size";
	private final String mctUrlCol="mct_url";
	private final String tokenUrlCol="token_url";
	
	/**
	 * app_data has one row per app_id. Its columns are filled by several methods: saveAppList and
	 * saveAppItem write the base fields, updateAppDetail writes the URL, key and version-detail
	 * columns, and updateAppToken writes app_token. Any column not yet written by one of them
	 * stays NULL.
	 */
	private final String createAppDataSql="create table app_data ("
			+appIdCol + " varchar(32) not null primary key ,"
			+appNameCol + " varchar(20) not null default '',"
			+appSizeCol + " varchar(5),"
			+appTypeCol + " varchar(10),"
			+aptIdCol + " varchar(10) not null default '',"
			+aptNameCol + " varchar(30),"
			+appLogoCol + " varchar(100),"
			+appVerCol + " varchar(20),"
			+verTypeCol+" varchar(20),"
			+verSizeCol+" varchar(20),"
			+mctUrlCol+" varchar(100),"
			+tokenUrlCol+" varchar(100),"
			+verNumCol+" varchar(20),"
			+verVerCol + " varchar(20),"
			+buyTimeCol + " varchar(20),"
			+expiredDateCol + " varchar(20),"
			+statusCol + " varchar(5) not null default '',"
			+opt1Col + " varchar(50),"
			+opt2Col + " varchar(50),"
			+opt3Col + " varchar(50),"
			+appInsideCol + " varchar(50),"
			+appTokenCol + " varchar(50),"
			+tmlUrlCol + " varchar(100),"
			+downUrlCol + " varchar(100),"
			+aesKeyCol + " varchar(100),"
			+settingCol + " TEXT )";
			
	/**
	 * Columns found only in store_data. updateStoreApp fills them after saveStoreItems has
	 * inserted the base row.
	 */
	private final String appIntroCol 	= "app_intro";
	private final String appPriceCol 		= "app_price";
	private final String appPayTypeCol 	= "app_pay_type";
	private final String appTryoutCol 	= "app_tryout";
	private final String verPhotosCol 		= "ver_photos";
	private final String verIntroCol 		= "ver_intro";
	private final String verUpdTimeCol 	= "ver_upd_time";
	private final String devIdCol 		= "dev_id";
	private final String devNameCol 	= "dev_name";
	private final String appVerIdCol    = "app_ver_id";
	private final String sapVerIdCol 	= "sap_ver_id";
	
	/**
	 * These names are declared without final, unlike the other column names, but they are used the
	 * same way in the store_data schema, in updateStoreApp and in getStoreApps.
	 */
	private String sapExpiredDateCol="sap_expired_date";
	private String sapExpiredDaysCol="sap_expired_days";
	
	/**
	 * store_data has one row per app_id. ver_photos is TEXT because it holds the whole photo list
	 * as one string, joined with ';' by updateStoreApp and split again by getStoreApps.
	 */
	private final String createStoreDataSql="create table store_data ("
			+appIdCol + " varchar(32) not null primary key ,"
			+appNameCol + " varchar(20) not null default '',"
			+appSizeCol + " varchar(5),"
			+appTypeCol + " varchar(10),"
			+aptIdCol + " varchar(10) not null default '',"
			+aptNameCol + " varchar(30),"
			+appLogoCol + " varchar(100),"
			+appVerCol + " varchar(20),"
			+appIntroCol + " TEXT ,"
			+appPriceCol + " varchar(20),"
			+appPayTypeCol + " varchar(20),"
			+appTryoutCol + " varchar(5),"
			+verPhotosCol + " TEXT,"
			+verIntroCol + " TEXT,"
			+verUpdTimeCol + " varchar(20),"
			+devIdCol + " varchar(10),"
			+devNameCol + " varchar(100),"
			+appVerIdCol + " varchar(50),"
			+sapExpiredDateCol+" varchar(20),"
			+sapExpiredDaysCol+" varchar(50),"
			+sapVerIdCol + " varchar(50) )";
	
	/**
	 * The composite primary key (app_id, role_id) lets one app own many roles, with each role_id
	 * at most once per app. In plain mode role_id is stored encrypted, so the uniqueness applies
	 * to the stored encrypted text.
	 */
	private final String createRolesDataSql="create table roles_data ("
			+appIdCol+" varchar(32) not null ,"
			+"role_id varchar(10) not null ,"
			+"role_name varchar(30) not null default '',"
			+"selected varchar(2) not null default '',"
			+"role_mct_no varchar(10),"
			+"primary key("+appIdCol+",role_id) )";
	
	/**
	 * Column names for the language table.
	 */
	private final String langCol="lang";
	private final String countryCol="country";
	private final String currencyCol="currency";
	private final String currencySignCol="currency_sign";
	private final String currencyNameCol="currency_name";
	private final String currencyYuanCol="currency_yuan";
	private final String languageCol="language";
	private final String areaCodeCol="area_code";
	/**
	 * lang is the primary key, so there is at most one row per lang value. Every column except
	 * area_code is declared not null.
	 */
	private final String createLanguageSql="create table language ( "
			+ langCol + " varchar(5) not null primary key,"
			+ countryCol + " varchar(20) not null ,"
			+ currencyCol + " varchar(100) not null ,"
			+ currencySignCol + " varchar(100) not null ,"
			+ currencyNameCol + " varchar(20) not null ,"
			+ currencyYuanCol + " varchar(50) not null ,"
			+languageCol + " varchar(10) not null ,"
			+areaCodeCol + " varchar(10) )";
	
	/**
	 * The users table is keyed by user_name and has not-null ischecked and password columns. Only
	 * the two helpers' onCreate and onUpgrade refer to it.
	 */
	private final String createUsersSql="create table users ("
			+userNameCol + " varchar(32) not null primary key,"
			+"ischecked varchar(5) not null ,"
			+"password varchar(20) not null )";
	
	// Falls back to the stored value when it cannot be decrypted.
	private String decryptField(String enc) { 
		// A null column or model field is returned as null without calling CryptoUtil, so empty
		// columns read back as null.
		if(enc == null ){
			return null;
		}
		try {
			return CryptoUtil.decrypt(enc);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		return enc;
	}
	
	/**
	 * This is the write-side partner of decryptField. null is returned unchanged, so an absent
	 * model field is stored as SQL NULL and reads back as null.
	 */
	private String encryptField(String token) {
		if(token == null ){
			return token;
		}
		// There is no try/catch here, unlike decryptField, so any unchecked exception thrown by
		// CryptoUtil.encrypt reaches the calling save method.
		return CryptoUtil.encrypt(token);
	}
	
	/**
	 * Only the helper for the current AppData.useSqlCipher value is created, and every method
	 * checks the flag again, so the flag has to keep one value for as long as this object is used.
	 * The two modes use separate files, basedata.db and basedata_encode.db, so data written in one
	 * mode is not visible in the other.
	 */
	public AppDataStore(Context ctx){
		if (AppData.useSqlCipher ){
			cipherHelper = new CipherDbHelper(ctx);
		}else{
			plainHelper = new PlainDbHelper(ctx);
			// The plain-mode branches below get their database only through
			// DatabaseManager.getInstance(), after this call has handed the manager the helper.
			// Each of those branches opens the database and calls close on the manager before it
			// returns.
			DatabaseManager.initialize(plainHelper);
		}
	}
	
	/**
	 * Inserts one store_data row per catalogue item, all inside one transaction. Only the
	 * list-level fields are written here. Version, photo and expiry columns stay NULL until
	 * updateStoreApp runs for that app_id.
	 */
	public void saveStoreItems(StoreItem data) {
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			cipherDb.beginTransaction();
			// data.getList() is iterated directly, so it must not be null. An empty list begins
			// and commits a transaction that inserts nothing.
			for (StoreAppItem item : data.getList()) {
				ContentValues values = new ContentValues();
				// app_id is the table's primary key, so an item whose id is already stored does
				// not add a second row. Existing rows are neither replaced nor deleted by this
				// method.
				values.put(appIdCol, item.getApp_id());
				values.put(appNameCol, item.getApp_name());
				values.put(appSizeCol, item.getApp_size());
				values.put(appTypeCol, item.getApp_type());
				values.put(aptIdCol, item.getApt_id());
				values.put(aptNameCol, item.getApt_name());
				values.put(appLogoCol, item.getApp_logo());
				values.put(appIntroCol, item.getApp_intro());
				values.put(appPriceCol, item.getApp_price());
				values.put(appPayTypeCol, item.getApp_pay_type());
				values.put(devNameCol, item.getDev_name());
				cipherDb.insert("store_data", null, values);
			}
			// Marking the transaction successful before endTransaction is what commits the
			// inserts. If endTransaction were reached without this mark, the inserts would be
			// rolled back.
			cipherDb.setTransactionSuccessful();
			cipherDb.endTransaction();
			cipherDb.close();
		} else {
			plainDb = DatabaseManager.getInstance().openWritableDatabase();
			plainDb.beginTransaction();
			for (StoreAppItem item : data.getList()) {
				ContentValues values = new ContentValues();
				// app_id is written without encryption, unlike the other fields. updateStoreApp
				// later looks the row up with a plain app_id = ? comparison against this value.
				values.put(appIdCol, item.getApp_id());
				values.put(appNameCol, encryptField(item.getApp_name()));
				values.put(appSizeCol, encryptField(item.getApp_size()));
				values.put(appTypeCol, encryptField(item.getApp_type()));
				values.put(aptIdCol, encryptField(item.getApt_id()));
				values.put(aptNameCol, encryptField(item.getApt_name()));
				values.put(appLogoCol, encryptField(item.getApp_logo()));
				values.put(appIntroCol, encryptField(item.getApp_intro()));
				values.put(appPriceCol, encryptField(item.getApp_price()));
				values.put(appPayTypeCol, encryptField(item.getApp_pay_type()));
				values.put(devNameCol, encryptField(item.getDev_name()));
				plainDb.insert("store_data", null, values);
			}
			plainDb.setTransactionSuccessful();
			plainDb.endTransaction();
			DatabaseManager.getInstance().close();
		}
	}
	
	/**
	 * Fills the detail columns of an existing store_data row, chosen by item.getApp_id(). Columns
	 * not put into values, such as app_name or app_price, keep what saveStoreItems wrote.
	 */
	public void updateStoreApp(StoreAppItem item) {
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			cipherDb.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(appVerCol, item.getApp_ver());
			values.put(appTryoutCol, item.getApp_tryout());
			values.put(verIntroCol, item.getVer_intro());
			values.put(devIdCol, item.getDev_id());
			values.put(verUpdTimeCol, item.getVer_upd_time());
			values.put(appVerIdCol, item.getApp_ver_id());
			values.put(sapVerIdCol, item.getSap_ver_id());
			values.put(sapExpiredDateCol, item.getSap_expired_date());
			values.put(sapExpiredDaysCol, item.getSap_expired_days());
			
			// Every photo is written with a leading ';'. For example, ["a.png", "b.png"] becomes
			// ";a.png;b.png", and a single photo "a.png" becomes ";a.png". The string therefore
			// always contains ';', which is the test getStoreApps uses before it splits.
			StringBuilder photos=new StringBuilder();
			List<String> strList=item.getVer_photos();
			if (strList!=null && strList.size()>0) {
				for (String str:strList) {
					photos.append(";"+str);
				}
				// ver_photos is put only when the list has entries. A null or empty list leaves
				// the stored photos as they were instead of clearing them.
				values.put(verPhotosCol, photos.toString());
			}
				
			// The where clause compares the plain app_id. If no row has that id, zero rows change
			// and nothing is inserted.
			cipherDb.update("store_data", values, " app_id = ?", new String[] { item.getApp_id() });
			cipherDb.setTransactionSuccessful();
			cipherDb.endTransaction();
			cipherDb.close();
		} else {
			plainDb = DatabaseManager.getInstance().openWritableDatabase();
			plainDb.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(appVerCol, encryptField(item.getApp_ver()));
			values.put(appTryoutCol, encryptField(item.getApp_tryout()));
			values.put(verIntroCol, encryptField(item.getVer_intro()));
			values.put(devIdCol, encryptField(item.getDev_id()));
			values.put(verUpdTimeCol, encryptField(item.getVer_upd_time()));
			values.put(appVerIdCol, encryptField(item.getApp_ver_id()));
			values.put(sapVerIdCol, encryptField(item.getSap_ver_id()));
			values.put(sapExpiredDateCol, encryptField(item.getSap_expired_date()));
			values.put(sapExpiredDaysCol, encryptField(item.getSap_expired_days()));
			
			StringBuilder photos=new StringBuilder();
			List<String> strList=item.getVer_photos();
			if (strList!=null && strList.size()>0) {
				for (String str:strList) {
					photos.append(";"+str);
				}
				// In plain mode the whole joined string is encrypted as one value, so getStoreApps
				// has to decrypt it before it can split it on ';'.
				values.put(verPhotosCol, encryptField(photos.toString()));
			}
				
			plainDb.update("store_data", values, " app_id = ?", new String[] { item.getApp_id() });
			plainDb.setTransactionSuccessful();
			plainDb.endTransaction();
			DatabaseManager.getInstance().close();
		}
	}
	
	/**
	 * Overwrites only the app_token column of the app_data row with this appId. If appId has no
	 * row yet, nothing is stored, so the row must first be created by saveAppList or saveAppItem.
	 */
	public void updateAppToken(String token, String appId) {
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			cipherDb.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(appTokenCol, token);
			cipherDb.update("app_data", values, appIdCol + " = ?", new String[] { appId });
			cipherDb.setTransactionSuccessful();
			cipherDb.endTransaction();
			cipherDb.close();
		} else {
			plainDb = DatabaseManager.getInstance().openWritableDatabase();
			plainDb.beginTransaction();
			ContentValues values = new ContentValues();
			// Only the token is encrypted. appId is passed as written because app_id is stored
			// without encryption.
			values.put(appTokenCol, encryptField(token));
			plainDb.update("app_data", values, appIdCol + " = ?", new String[] { appId });
			plainDb.setTransactionSuccessful();
			plainDb.endTransaction();
			DatabaseManager.getInstance().close();
		}
	}
	
	/**
	 * Replaces the complete role set of one app: it deletes every roles_data row for appId and
	 * then inserts the given list, all in one transaction, so the delete and the inserts are
	 * committed together.
	 */
	public void saveRoles(String appId,List<RolesModel> list) {
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			cipherDb.beginTransaction();
			
			// The delete runs first so that roles missing from the new list do not survive. It
			// also clears the way for role_ids that are being inserted again, which the composite
			// primary key would otherwise block.
			cipherDb.delete("roles_data", appIdCol + " = ?", new String[] {appId});
			
			// list must not be null. An empty list leaves the app with no roles, and getRoles then
			// returns an empty list.
			for (RolesModel item:list) {
				ContentValues values=new ContentValues();
				values.put(appIdCol, appId);
				values.put("role_id", item.getRole_id());
				values.put("role_name", item.getRole_name());
				values.put("role_mct_no", item.getRole_mct_no());
				values.put("selected",item.getChecked());
				cipherDb.insert("roles_data", null, values);
			}
			cipherDb.setTransactionSuccessful();
			cipherDb.endTransaction();
			cipherDb.close();
		} else {
			plainDb = DatabaseManager.getInstance().openWritableDatabase();
			plainDb.beginTransaction();
			plainDb.delete("roles_data", appIdCol + " = ?", new String[] {appId});
			for (RolesModel item:list) {
				ContentValues values=new ContentValues();
				values.put(appIdCol, appId);
				// app_id stays unencrypted so that the delete above and the query in getRoles can
				// match it. The role fields are encrypted, and getRoles decrypts them.
				values.put("role_id", encryptField(item.getRole_id()));
				values.put("role_name", encryptField(item.getRole_name()));
				values.put("role_mct_no", encryptField(item.getRole_mct_no()));
				values.put("selected",encryptField(item.getChecked()));
				plainDb.insert("roles_data", null, values);
			}
			plainDb.setTransactionSuccessful();
			plainDb.endTransaction();
			DatabaseManager.getInstance().close();
		}
	}
	
	/**
	 * Replaces the single stored user profile with the fields of jsonObject. If any required key
	 * is missing, nothing is changed, because the structure check runs before the database is
	 * touched and later failures roll the transaction back.
	 */
	public void saveUserData(JSONObject jsonObject) {
		if (AppData.useSqlCipher ) {
			boolean began=false;
			try {
				// Reading every entry fails early when the roles/auths structure is malformed.
				JSONObject jRoles=jsonObject.getJSONObject("roles");
				Iterator<String> iterator=jRoles.keys();
				while(iterator.hasNext()){
					jRoles.getString(iterator.next());
				}
				
				JSONObject jAuths=jsonObject.getJSONObject("auths");
				iterator=jAuths.keys();
				while (iterator.hasNext()) {
					JSONObject channelObj=jAuths.getJSONObject(iterator.next());
					channelObj.getString("channel_name");
					
					JSONObject authObj=channelObj.getJSONObject("auth");
					Iterator<String> iterator1=authObj.keys();
					while (iterator1.hasNext()) {
						authObj.getString(iterator1.next());
					}
					
				}
				
				// The database is opened only after the roles and auths check has passed. A
				// JSONException thrown during that check goes to the catch block while began is
				// still false, so nothing is opened, deleted or closed.
				cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
				cipherDb.beginTransaction();
				// From here on, began tells the finally block that a transaction is open and has
				// to be ended and the database closed.
				began=true;
				
				// Every row is deleted before the insert, which keeps user_data at no more than
				// one row. getUserData relies on that single row.
				cipherDb.delete("user_data", null, null);
				
				ContentValues values=new ContentValues();
				// getString throws JSONException for a missing key. That skips
				// setTransactionSuccessful, so endTransaction in finally rolls back the delete and
				// the earlier profile stays in place.
				values.put(scrIdCol, jsonObject.getString("scr_id"));
				values.put(shopCol, jsonObject.getString("shop"));
				values.put(shopNoCol, jsonObject.getString("shop_no"));
				values.put(logoCol, jsonObject.getString("logo"));
				values.put(faceCol, jsonObject.getString("face"));
				values.put(statusCol, jsonObject.getString("status"));
				values.put(brandNameCol, jsonObject.getString("brand_name"));
				values.put(shopNameCol, jsonObject.getString("shop_name"));
				values.put(orgNoCol, jsonObject.getString("org_no"));
				values.put(userNameCol, jsonObject.getString("user_name"));
				values.put(mctNameCol, jsonObject.getString("mct_name"));
				values.put(mctNoCol, jsonObject.getString("mct_no"));
				values.put(trueNameCol, jsonObject.getString("true_name"));
				values.put(shopNumCol, jsonObject.getString("shop_num"));
				values.put(rolesIdCol, jsonObject.getString("roles_id"));
				values.put(shopFullNameCol, jsonObject.getString("shop_full_name"));
				values.put(agentNoCol, jsonObject.getString("agent_no"));
				values.put(roleNameCol, jsonObject.getString("role_name"));
				values.put(mobileCol, jsonObject.getString("mobile"));
				
				cipherDb.insert("user_data", null, values);
				
				// This is reached only when every getString and the insert call have run without
				// an exception, so the delete and the new row are committed together.
				cipherDb.setTransactionSuccessful();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The finally block ends the transaction and closes the database only when one was
				// begun, whether the try block succeeded or failed.
				if (began) {
					cipherDb.endTransaction();
					cipherDb.close();
				}
			}
		} else {
			boolean began=false;
			try {
			JSONObject jRoles=jsonObject.getJSONObject("roles");
			Iterator<String> iterator=jRoles.keys();
			while(iterator.hasNext()){
				jRoles.getString(iterator.next());
			}
			
			JSONObject jAuths=jsonObject.getJSONObject("auths");
			iterator=jAuths.keys();
			while (iterator.hasNext()) {
				JSONObject channelObj=jAuths.getJSONObject(iterator.next());
				channelObj.getString("channel_name");
				
				JSONObject authObj=channelObj.getJSONObject("auth");
				Iterator<String> iterator1=authObj.keys();
				while (iterator1.hasNext()) {
					authObj.getString(iterator1.next());
				}
				
			}
			
				// The plain branch follows the same order as the cipher branch: validate, then
				// open, then delete and insert in one transaction, with the rollback handled by
				// the began flag in finally.
				plainDb = DatabaseManager.getInstance().openWritableDatabase();
				plainDb.beginTransaction();
				began=true;
				
				plainDb.delete("user_data", null, null);
				
				ContentValues values=new ContentValues();
				// scr_id, shop_no, mct_no and roles_id are written without encryption, and the
				// other fields are encrypted. getUserData reads scr_id and mct_no raw and decrypts
				// the rest, so both sides have to change together.
				values.put(scrIdCol, jsonObject.getString("scr_id"));
				values.put(shopCol, encryptField(jsonObject.getString("shop")));
				values.put(shopNoCol, jsonObject.getString("shop_no"));
				values.put(logoCol, encryptField(jsonObject.getString("logo")));
				values.put(faceCol, encryptField(jsonObject.getString("face")));
				values.put(statusCol, encryptField(jsonObject.getString("status")));
				values.put(brandNameCol, encryptField(jsonObject.getString("brand_name")));
				values.put(shopNameCol, encryptField(jsonObject.getString("shop_name")));
				values.put(orgNoCol, encryptField(jsonObject.getString("org_no")));
				values.put(userNameCol, encryptField(jsonObject.getString("user_name")));
				values.put(mctNameCol, encryptField(jsonObject.getString("mct_name")));
				values.put(mctNoCol, jsonObject.getString("mct_no"));
				values.put(trueNameCol, encryptField(jsonObject.getString("true_name")));
				values.put(shopNumCol, encryptField(jsonObject.getString("shop_num")));
				values.put(rolesIdCol, jsonObject.getString("roles_id"));
				values.put(shopFullNameCol, encryptField(jsonObject.getString("shop_full_name")));
				values.put(agentNoCol, encryptField(jsonObject.getString("agent_no")));
				values.put(roleNameCol, encryptField(jsonObject.getString("role_name")));
				values.put(mobileCol, encryptField(jsonObject.getString("mobile")));
				
	
				plainDb.insert("user_data", null, values);
				
				plainDb.setTransactionSuccessful();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (began) {
					plainDb.endTransaction();
					DatabaseManager.getInstance().close();
				}
			}
		
		}
		
	}
	
	/**
	 * Inserts one app_data row from a single AppItemData. Because app_id is the primary key, an
	 * app that is already stored is not updated here. saveAppList is the path that updates
	 * existing rows.
	 */
	public void saveAppItem(AppItemData item) {
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			cipherDb.beginTransaction();
			
			ContentValues values=new ContentValues();
			values.put(appIdCol, item.getApp_id());
			values.put(appNameCol, item.getApp_name());
			values.put(appSizeCol, item.getApp_size());
			values.put(appTypeCol, item.getApp_type());
			values.put(aptIdCol, item.getApt_id());
			values.put(aptNameCol, item.getApt_name());
			values.put(appLogoCol, item.getApp_logo());
			values.put(appVerCol,  item.getApp_ver());
			values.put(verVerCol,  item.getVer_ver());
			values.put(buyTimeCol, item.getBuy_time());
			values.put(expiredDateCol, item.getExpired_date());
			values.put(statusCol, item.getStatus());
			values.put(opt1Col,item.getVer_opt_1());
			values.put(opt2Col, item.getVer_opt_2());
			values.put(opt3Col, item.getVer_opt_3());
			values.put(appInsideCol, item.getApp_inside());
			
			// setting is stored as Gson JSON text. When it is null the column is left out, so a
			// new row holds NULL, and getAllApps and getAppItem then leave the setting unset.
			if (item.getSetting() != null) {
				values.put(settingCol, AppData.gson.toJson(item.getSetting()).toString());
			}
			
			// Detail columns such as tml_url, down_url and aes_key are not part of values, so they
			// stay NULL until updateAppDetail runs for this app_id.
			cipherDb.insert("app_data", null, values);
			cipherDb.setTransactionSuccessful();
			cipherDb.endTransaction();
			cipherDb.close();
		} else {
			plainDb = DatabaseManager.getInstance().openWritableDatabase();
			plainDb.beginTransaction();
			
			ContentValues values=new ContentValues();
			values.put(appIdCol, item.getApp_id());
			values.put(appNameCol, encryptField(item.getApp_name()));
			values.put(appSizeCol, encryptField(item.getApp_size()));
			values.put(appTypeCol,  encryptField(item.getApp_type()));
			values.put(aptIdCol, encryptField(item.getApt_id()));
			values.put(aptNameCol, encryptField(item.getApt_name()));
			values.put(appLogoCol, encryptField(item.getApp_logo()));
			values.put(appVerCol,  encryptField(item.getApp_ver()));
			values.put(verVerCol,  encryptField(item.getVer_ver()));
			values.put(buyTimeCol, encryptField(item.getBuy_time()));
			values.put(expiredDateCol, encryptField(item.getExpired_date()));
			values.put(statusCol, encryptField(item.getStatus()));
			values.put(opt1Col, encryptField(item.getVer_opt_1()));
			values.put(opt2Col, encryptField(item.getVer_opt_2()));
			values.put(opt3Col, encryptField(item.getVer_opt_3()));
			values.put(appInsideCol, encryptField(item.getApp_inside()));
			
			if (item.getSetting() != null) {
				values.put(settingCol, encryptField(AppData.gson.toJson(item.getSetting()).toString()));
			}
			
			plainDb.insert("app_data", null, values);
			plainDb.setTransactionSuccessful();
			plainDb.endTransaction();
			DatabaseManager.getInstance().close();
		}
	}
	
	/**
	 * Adds the detail columns to an existing app_data row, chosen by item.getApp_id(). It never
	 * creates a row, so the app must already have been stored by saveAppList or saveAppItem.
	 */
	public void updateAppDetail(AppDetailInfo item) {
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			cipherDb.beginTransaction();
			
			ContentValues values=new ContentValues();
			values.put(tmlUrlCol, item.getTml_url());
			values.put(downUrlCol,  item.getDown_url());
			values.put(aesKeyCol, item.getAes_key());
			values.put(verNumCol, item.getVer_num());
			values.put(verTypeCol, item.getVer_type());
			values.put(verSizeCol, item.getVer_size());
			values.put(mctUrlCol, item.getMct_url());
			values.put(tokenUrlCol, item.getToken_url());
			// opt1, opt2 and opt3 are also written by saveAppList and saveAppItem from the ver_opt
			// fields. Whichever method ran last decides what getAllApps and getAppItem read back.
			values.put(opt1Col,item.getOpt1());
			values.put(opt2Col, item.getOpt2());
			values.put(opt3Col, item.getOpt3());
			
			// If app_id matches no row, zero rows change and the details are dropped.
			cipherDb.update("app_data", values, appIdCol+" = ?", new String[]{item.getApp_id()});
			cipherDb.setTransactionSuccessful();
			cipherDb.endTransaction();
			cipherDb.close();
		} else {
			plainDb = DatabaseManager.getInstance().openWritableDatabase();
			plainDb.beginTransaction();
			
			ContentValues values=new ContentValues();
			values.put(tmlUrlCol, encryptField(item.getTml_url()));
			values.put(downUrlCol,  encryptField(item.getDown_url()));
			values.put(aesKeyCol, encryptField(item.getAes_key()));
			values.put(verNumCol, encryptField(item.getVer_num()));
			values.put(verTypeCol, encryptField(item.getVer_type()));
			values.put(verSizeCol, encryptField(item.getVer_size()));
			values.put(mctUrlCol, encryptField(item.getMct_url()));
			values.put(tokenUrlCol, encryptField(item.getToken_url()));
			values.put(opt1Col, encryptField(item.getOpt1()));
			values.put(opt2Col, encryptField(item.getOpt2()));
			values.put(opt3Col, encryptField(item.getOpt3()));
			
			plainDb.update("app_data", values, appIdCol+" = ?", new String[]{item.getApp_id()});
			plainDb.setTransactionSuccessful();
			plainDb.endTransaction();
			DatabaseManager.getInstance().close();
		}
	}
	
	/**
	 * Merges an app list into app_data inside one transaction. Items whose app_id is already
	 * stored are updated, and new ones are inserted. Stored apps that are missing from data stay
	 * in the table, and clearApps is the way to remove them.
	 */
	public void saveAppList(AppGeneralData data) {
		if (AppData.useSqlCipher ){
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			
			cipherDb.beginTransaction();
			// Only app_id is read, to decide between update and insert for each incoming item. The
			// query runs inside the transaction, so the list matches the table the writes act on.
			Cursor cursor=cipherDb.query("app_data", new String[] {appIdCol}, null, null, null, null, null);
			List<AppItemData> list=new ArrayList<>();
			while (cursor.moveToNext()) {
				AppItemData dat=new AppItemData();
				dat.setApp_id(cursor.getString(cursor.getColumnIndex(appIdCol)));
				list.add(dat);
			}
			
			// For each incoming item, every stored id is compared, so the cost grows with incoming
			// times stored items. For example, with stored ids {A, B} and incoming {B, C}, B is
			// updated, C is inserted and A stays as it was.
			for (AppItemData item:data.getList()) {
				boolean insertFlag=false;
				for (AppItemData idat:list) {
					if (idat.getApp_id().equals(item.getApp_id())) {
						insertFlag=true;
					}
				}
				
				// Despite its name, insertFlag is true when the app_id is already stored, and it
				// leads to the update branch. When it is false, the row is inserted.
				if (insertFlag) {
					Logger.logInfo("dbupdate", item.getApp_id());
					ContentValues values=new ContentValues();
					values.put(appIdCol, item.getApp_id());
					values.put(appNameCol, item.getApp_name());
					values.put(appSizeCol, item.getApp_size());
					values.put(appTypeCol,  item.getApp_type());
					values.put(aptIdCol, item.getApt_id());
					values.put(aptNameCol, item.getApt_name());
					values.put(appLogoCol, item.getApp_logo());
					values.put(appVerCol,  item.getApp_ver());
					values.put(verVerCol,  item.getVer_ver());
					values.put(buyTimeCol, item.getBuy_time());
					values.put(expiredDateCol, item.getExpired_date());
					values.put(statusCol, item.getStatus());
					values.put(opt1Col, item.getVer_opt_1());
					values.put(opt2Col, item.getVer_opt_2());
					values.put(opt3Col, item.getVer_opt_3());
					values.put(appInsideCol, item.getApp_inside());
					
					// A null setting is not put, so an update keeps the setting already stored
					// rather than clearing it.
					if (item.getSetting() != null) {
						values.put(settingCol, AppData.gson.toJson(item.getSetting()).toString());
					}
					
					
					// The update sets only the listed columns. tml_url, down_url, aes_key,
					// app_token and the other detail columns keep their values from
					// updateAppDetail and updateAppToken.
					cipherDb.update("app_data", values, appIdCol+"=?", new String[] {item.getApp_id()});
				} else {
					Logger.logInfo("dbinsert", item.getApp_id());
					ContentValues values=new ContentValues();
					values.put(appIdCol, item.getApp_id());
					values.put(appNameCol, item.getApp_name());
					values.put(appSizeCol, item.getApp_size());
					values.put(appTypeCol,  item.getApp_type());
					values.put(aptIdCol, item.getApt_id());
					values.put(aptNameCol, item.getApt_name());
					values.put(appLogoCol, item.getApp_logo());
					values.put(appVerCol,  item.getApp_ver());
					values.put(verVerCol,  item.getVer_ver());
					values.put(buyTimeCol, item.getBuy_time());
					values.put(expiredDateCol, item.getExpired_date());
					values.put(statusCol, item.getStatus());
					values.put(opt1Col,item.getVer_opt_1());
					values.put(opt2Col, item.getVer_opt_2());
					values.put(opt3Col, item.getVer_opt_3());
					values.put(appInsideCol, item.getApp_inside());
					
					if (item.getSetting() != null) {
						values.put(settingCol, AppData.gson.toJson(item.getSetting()).toString());
					}
					
					// The item's app_id was not among the ids read at the start, so this insert
					// adds a new row. If data lists the same new app_id twice, the primary key
					// stops the second insert.
					cipherDb.insert("app_data", null, values);
				}
			}
			
			// The transaction is committed before the cursor is closed. The cursor only held the
			// id snapshot and is not used after the loop.
			cipherDb.setTransactionSuccessful();
			cipherDb.endTransaction();
			
			cursor.close();
			cipherDb.close();
		} else {
			// The plain branch uses the same id snapshot and update-or-insert logic as the cipher
			// branch, with each field other than app_id passed through encryptField.
			plainDb = DatabaseManager.getInstance().openWritableDatabase();
			
			plainDb.beginTransaction();
			Cursor cursor=plainDb.query("app_data", new String[] {appIdCol}, null, null, null, null, null);
			List<AppItemData> list=new ArrayList<>();
			while (cursor.moveToNext()) {
				AppItemData dat=new AppItemData();
				dat.setApp_id(cursor.getString(cursor.getColumnIndex(appIdCol)));
				list.add(dat);
			}
			for (AppItemData item:data.getList()) {
				boolean insertFlag=false;
				for (AppItemData idat:list) {
					if (idat.getApp_id().equals(item.getApp_id())) {
						insertFlag=true;
					}
				}
				
				if (insertFlag) {
					Logger.logInfo("dbupdate", item.getApp_id());
					ContentValues values=new ContentValues();
					// app_id goes in unencrypted, both because the update's where clause uses it
					// and because the next call's id snapshot compares it with incoming plain ids.
					values.put(appIdCol, item.getApp_id());
					values.put(appNameCol, encryptField(item.getApp_name()));
					values.put(appSizeCol, encryptField(item.getApp_size()));
					values.put(appTypeCol,  encryptField(item.getApp_type()));
					values.put(aptIdCol, encryptField(item.getApt_id()));
					values.put(aptNameCol, encryptField(item.getApt_name()));
					values.put(appLogoCol, encryptField(item.getApp_logo()));
					values.put(appVerCol,  encryptField(item.getApp_ver()));
					values.put(verVerCol,  encryptField(item.getVer_ver()));
					values.put(buyTimeCol, encryptField(item.getBuy_time()));
					values.put(expiredDateCol, encryptField(item.getExpired_date()));
					values.put(statusCol, encryptField(item.getStatus()));
					values.put(opt1Col, encryptField(item.getVer_opt_1()));
					values.put(opt2Col, encryptField(item.getVer_opt_2()));
					values.put(opt3Col, encryptField(item.getVer_opt_3()));
					values.put(appInsideCol, encryptField(item.getApp_inside()));
					
					if (item.getSetting() != null) {
						values.put(settingCol, encryptField(AppData.gson.toJson(item.getSetting()).toString()));
					}
					
					
					plainDb.update("app_data", values, appIdCol+"=?", new String[] {item.getApp_id()});
				} else {
					Logger.logInfo("dbinsert", item.getApp_id());
					ContentValues values=new ContentValues();
					values.put(appIdCol, item.getApp_id());
					values.put(appNameCol, encryptField(item.getApp_name()));
					values.put(appSizeCol, encryptField(item.getApp_size()));
					values.put(appTypeCol,  encryptField(item.getApp_type()));
					values.put(aptIdCol, encryptField(item.getApt_id()));
					values.put(aptNameCol, encryptField(item.getApt_name()));
					values.put(appLogoCol, encryptField(item.getApp_logo()));
					values.put(appVerCol,  encryptField(item.getApp_ver()));
					values.put(verVerCol,  encryptField(item.getVer_ver()));
					values.put(buyTimeCol, encryptField(item.getBuy_time()));
					values.put(expiredDateCol, encryptField(item.getExpired_date()));
					values.put(statusCol, encryptField(item.getStatus()));
					values.put(opt1Col,encryptField(item.getVer_opt_1()));
					values.put(opt2Col, encryptField(item.getVer_opt_2()));
					values.put(opt3Col, encryptField(item.getVer_opt_3()));
					values.put(appInsideCol, encryptField(item.getApp_inside()));
					
					if (item.getSetting() != null) {
						values.put(settingCol, encryptField(AppData.gson.toJson(item.getSetting()).toString()));
					}
					
					plainDb.insert("app_data", null, values);
				}
			}
			
			plainDb.setTransactionSuccessful();
			plainDb.endTransaction();
			
			cursor.close();
			DatabaseManager.getInstance().close();
		}
	}
	
	/**
	 * Returns the roles stored for appId, in whatever order the query yields because no ORDER BY
	 * is given. If none are stored, the list is empty, never null.
	 */
	public ArrayList<RolesModel> getRoles(String appId) {
		ArrayList<RolesModel> allRoles=new ArrayList<>();
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			// In cipher mode the database is opened with getWritableDatabase even though this
			// method only reads.
			Cursor cursor=cipherDb.query("roles_data", new String[] {"role_id","role_name","role_mct_no","selected"}, appIdCol + " = ?", new String[] {appId}, null, null, null);
			
			// moveToFirst returns false on an empty result, so the do/while runs only when at
			// least one row exists.
			if (cursor.moveToFirst()) {
				do{
					RolesModel model = new RolesModel();
					
					model.setRole_id(cursor.getString(cursor.getColumnIndex("role_id")));
					model.setRole_name(cursor.getString(cursor.getColumnIndex("role_name")));
					model.setRole_mct_no(cursor.getString(cursor.getColumnIndex("role_mct_no")));
					model.setChecked(cursor.getString(cursor.getColumnIndex("selected")));
					
					allRoles.add(model);
				} while (cursor.moveToNext());
			}
			
			if (cursor != null) {
				cursor.close();
			}
			cipherDb.close();
		} else {
			
			plainDb = DatabaseManager.getInstance().openReadableDatabase();
			Cursor cursor=plainDb.query("roles_data", new String[] {"role_id","role_name","role_mct_no","selected"}, appIdCol + " = ?", new String[] {appId}, null, null, null);

			
			if (cursor.moveToFirst()) {
				do{
					RolesModel model=new RolesModel();
					
					// Each role field is decrypted to undo the encryptField calls in saveRoles. A
					// value that cannot be decrypted comes back as stored.
					model.setRole_id(decryptField(cursor.getString(cursor.getColumnIndex("role_id"))));
					model.setRole_name(decryptField(cursor.getString(cursor.getColumnIndex("role_name"))));
					model.setRole_mct_no(decryptField(cursor.getString(cursor.getColumnIndex("role_mct_no"))));
					model.setChecked(decryptField(cursor.getString(cursor.getColumnIndex("selected"))));
					
					allRoles.add(model);
				} while (cursor.moveToNext());
			}
			
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().close();
		}
		
		return allRoles;
	}

	/**
	 * Deletes every row of app_data in one transaction. store_data, roles_data and user_data are
	 * left as they are.
	 */
	public void clearApps() {
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			cipherDb.beginTransaction();
			cipherDb.delete("app_data", null, null);
			cipherDb.setTransactionSuccessful();
			cipherDb.endTransaction();
			cipherDb.close();
			
		}else{
			
			plainDb = DatabaseManager.getInstance().openWritableDatabase();
			plainDb.beginTransaction();
			plainDb.delete("app_data", null, null);
			plainDb.setTransactionSuccessful();
			plainDb.endTransaction();
			DatabaseManager.getInstance().close();
		}
		
	}

	/**
	 * Builds one AppItemData per app_data row, combining the base fields from saveAppList and
	 * saveAppItem with the token and detail columns. A column that was never written reads back as
	 * null.
	 */
	public List<AppItemData> getAllApps() {
		List<AppItemData> appItems=new ArrayList<>();
		if (AppData.useSqlCipher ) {
			
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			
			// The query selects these 21 columns. Each value is then fetched by name with
			// getColumnIndex, so the order of names in this array does not matter.
			Cursor cursor=cipherDb.query("app_data", new String[] {
					appIdCol,appNameCol,appTypeCol,appLogoCol,appVerCol,verVerCol,buyTimeCol,
					expiredDateCol,statusCol,appInsideCol,appSizeCol,aptNameCol,aptIdCol,opt1Col,opt2Col,opt3Col,tmlUrlCol,downUrlCol,
					aesKeyCol,appTokenCol,settingCol
			}, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				do{
					AppItemData appItem=new AppItemData();
					appItem.setApp_id(cursor.getString(cursor.getColumnIndex(appIdCol)));
					appItem.setApp_inside(cursor.getString(cursor.getColumnIndex(appInsideCol)));
					appItem.setApp_logo(cursor.getString(cursor.getColumnIndex(appLogoCol)));
					appItem.setApp_name(cursor.getString(cursor.getColumnIndex(appNameCol)));
					appItem.setApp_size(cursor.getString(cursor.getColumnIndex(appSizeCol)));
					appItem.setApp_type(cursor.getString(cursor.getColumnIndex(appTypeCol)));
					appItem.setApp_ver(cursor.getString(cursor.getColumnIndex(appVerCol)));
					// app_token and the URL and key columns are null until updateAppToken or
					// updateAppDetail has run for this app.
					appItem.setApp_token(cursor.getString(cursor.getColumnIndex(appTokenCol)));
					appItem.setApt_id(cursor.getString(cursor.getColumnIndex(aptIdCol)));
					appItem.setApt_name(cursor.getString(cursor.getColumnIndex(aptNameCol)));
					appItem.setAes_key(cursor.getString(cursor.getColumnIndex(aesKeyCol)));
					appItem.setDown_url(cursor.getString(cursor.getColumnIndex(downUrlCol)));
					appItem.setExpired_date(cursor.getString(cursor.getColumnIndex(expiredDateCol)));
					appItem.setTml_url(cursor.getString(cursor.getColumnIndex(tmlUrlCol)));
					appItem.setBuy_time(cursor.getString(cursor.getColumnIndex(buyTimeCol)));
					appItem.setStatus(cursor.getString(cursor.getColumnIndex(statusCol)));
					appItem.setVer_ver(cursor.getString(cursor.getColumnIndex(verVerCol)));
					appItem.setOpt1(cursor.getString(cursor.getColumnIndex(opt1Col)));
					appItem.setOpt2(cursor.getString(cursor.getColumnIndex(opt2Col)));
					appItem.setOpt3(cursor.getString(cursor.getColumnIndex(opt3Col)));
					
					// An empty or unparseable setting leaves the item's setting unset. A parse
					// error is printed, and the item is still added to the result.
					String settingStr=cursor.getString(cursor.getColumnIndex(settingCol));
					if (settingStr != null && settingStr.length() > 0) {
						try {
							SettingModel setting=AppData.gson.fromJson(settingStr, SettingModel.class);
							appItem.setSetting(setting);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					appItems.add(appItem);
				} while (cursor.moveToNext());
			}
			

			if (cursor != null) {
				cursor.close();
			}
			cipherDb.close();
		}else{
			
			// The plain branch reads the same columns as the cipher branch and decrypts every one
			// of them except app_id.
			plainDb = DatabaseManager.getInstance().openReadableDatabase();
			
			Cursor cursor=plainDb.query("app_data", new String[] {
					appIdCol,appNameCol,appTypeCol,appLogoCol,appVerCol,verVerCol,buyTimeCol,
					expiredDateCol,statusCol,appInsideCol,appSizeCol,aptNameCol,aptIdCol,opt1Col,opt2Col,opt3Col,tmlUrlCol,downUrlCol,
					aesKeyCol,appTokenCol,settingCol
			}, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do{
					AppItemData appItem=new AppItemData();
					appItem.setApp_id(cursor.getString(cursor.getColumnIndex(appIdCol)));
					appItem.setApp_inside(decryptField(cursor.getString(cursor.getColumnIndex(appInsideCol))));
					appItem.setApp_logo(decryptField(cursor.getString(cursor.getColumnIndex(appLogoCol))));
					appItem.setApp_name(decryptField(cursor.getString(cursor.getColumnIndex(appNameCol))));
					appItem.setApp_size(decryptField(cursor.getString(cursor.getColumnIndex(appSizeCol))));
					appItem.setApp_type(decryptField(cursor.getString(cursor.getColumnIndex(appTypeCol))));
					appItem.setApp_ver(decryptField(cursor.getString(cursor.getColumnIndex(appVerCol))));
					appItem.setApp_token(decryptField(cursor.getString(cursor.getColumnIndex(appTokenCol))));
					appItem.setApt_id(decryptField(cursor.getString(cursor.getColumnIndex(aptIdCol))));
					appItem.setApt_name(decryptField(cursor.getString(cursor.getColumnIndex(aptNameCol))));
					appItem.setAes_key(decryptField(cursor.getString(cursor.getColumnIndex(aesKeyCol))));
					appItem.setDown_url(decryptField(cursor.getString(cursor.getColumnIndex(downUrlCol))));
					appItem.setExpired_date(decryptField(cursor.getString(cursor.getColumnIndex(expiredDateCol))));
					appItem.setTml_url(decryptField(cursor.getString(cursor.getColumnIndex(tmlUrlCol))));
					appItem.setBuy_time(decryptField(cursor.getString(cursor.getColumnIndex(buyTimeCol))));
					appItem.setStatus(decryptField(cursor.getString(cursor.getColumnIndex(statusCol))));
					appItem.setVer_ver(decryptField(cursor.getString(cursor.getColumnIndex(verVerCol))));
					appItem.setOpt1(decryptField(cursor.getString(cursor.getColumnIndex(opt1Col))));
					appItem.setOpt2(decryptField(cursor.getString(cursor.getColumnIndex(opt2Col))));
					appItem.setOpt3(decryptField(cursor.getString(cursor.getColumnIndex(opt3Col))));
					
					// setting was encrypted as a whole JSON string, so it is decrypted first and
					// only then parsed by Gson.
					String settingStr=decryptField(cursor.getString(cursor.getColumnIndex(settingCol)));
					if (settingStr != null && settingStr.length() > 0) {
						try {
							SettingModel setting=AppData.gson.fromJson(settingStr, SettingModel.class);
							appItem.setSetting(setting);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					appItems.add(appItem);
				} while (cursor.moveToNext());
			}
			

			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().close();
		}
		
		return appItems;
	}
	

	/**
	 * Reads one app_data row by id and returns null when there is none, so callers must check for
	 * null. Fields are filled the same way as in getAllApps.
	 */
	public AppItemData getAppItem(String appId) {
		AppItemData appItem =null;
		if (AppData.useSqlCipher ) {
			
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			
			Cursor cursor=cipherDb.query("app_data", new String[] {
					appIdCol,appNameCol,appTypeCol,appLogoCol,appVerCol,verVerCol,buyTimeCol,
					expiredDateCol,statusCol,appInsideCol,appSizeCol,aptNameCol,aptIdCol,opt1Col,opt2Col,opt3Col,tmlUrlCol,downUrlCol,
					aesKeyCol,appTokenCol,settingCol
			}, appIdCol+"=?", new String[] {appId}, null, null, null);
			
			// app_id is the primary key, so the loop runs at most once. If a second row were ever
			// returned, it would replace the first, because a new AppItemData is created on each
			// pass.
			if (cursor.moveToFirst()) {
				do{
					appItem=new AppItemData();
					// app_id comes from the argument rather than from the cursor. That is the same
					// value, because the where clause matched on it.
					appItem.setApp_id(appId);
					appItem.setApp_inside(cursor.getString(cursor.getColumnIndex(appInsideCol)));
					appItem.setApp_logo(cursor.getString(cursor.getColumnIndex(appLogoCol)));
					appItem.setApp_name(cursor.getString(cursor.getColumnIndex(appNameCol)));
					appItem.setApp_size(cursor.getString(cursor.getColumnIndex(appSizeCol)));
					appItem.setApp_type(cursor.getString(cursor.getColumnIndex(appTypeCol)));
					appItem.setApp_ver(cursor.getString(cursor.getColumnIndex(appVerCol)));
					appItem.setApp_token(cursor.getString(cursor.getColumnIndex(appTokenCol)));
					appItem.setApt_id(cursor.getString(cursor.getColumnIndex(aptIdCol)));
					appItem.setApt_name(cursor.getString(cursor.getColumnIndex(aptNameCol)));
					appItem.setAes_key(cursor.getString(cursor.getColumnIndex(aesKeyCol)));
					appItem.setDown_url(cursor.getString(cursor.getColumnIndex(downUrlCol)));
					appItem.setExpired_date(cursor.getString(cursor.getColumnIndex(expiredDateCol)));
					appItem.setTml_url(cursor.getString(cursor.getColumnIndex(tmlUrlCol)));
					appItem.setBuy_time(cursor.getString(cursor.getColumnIndex(buyTimeCol)));
					appItem.setStatus(cursor.getString(cursor.getColumnIndex(statusCol)));
					appItem.setVer_ver(cursor.getString(cursor.getColumnIndex(verVerCol)));
					appItem.setOpt1(cursor.getString(cursor.getColumnIndex(opt1Col)));
					appItem.setOpt2(cursor.getString(cursor.getColumnIndex(opt2Col)));
					appItem.setOpt3(cursor.getString(cursor.getColumnIndex(opt3Col)));
					
					String settingStr=cursor.getString(cursor.getColumnIndex(settingCol));
					if (settingStr != null && settingStr.length() > 0) {
						try {
							SettingModel setting=AppData.gson.fromJson(settingStr, SettingModel.class);
							appItem.setSetting(setting);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} while (cursor.moveToNext());
			}
			

			cursor.close();
			cipherDb.close();
		}else{
			
			plainDb = DatabaseManager.getInstance().openReadableDatabase();
			
			Cursor cursor=plainDb.query("app_data", new String[] {
					appIdCol,appNameCol,appTypeCol,appLogoCol,appVerCol,verVerCol,buyTimeCol,
					expiredDateCol,statusCol,appInsideCol,appSizeCol,aptNameCol,aptIdCol,opt1Col,opt2Col,opt3Col,tmlUrlCol,downUrlCol,
					aesKeyCol,appTokenCol,settingCol
			}, appIdCol+"=?", new String[] {appId}, null, null, null);
			if (cursor.moveToFirst()) {
				do{
					appItem=new AppItemData();
					appItem.setApp_id(appId);
					appItem.setApp_inside(decryptField(cursor.getString(cursor.getColumnIndex(appInsideCol))));
					appItem.setApp_logo(decryptField(cursor.getString(cursor.getColumnIndex(appLogoCol))));
					appItem.setApp_name(decryptField(cursor.getString(cursor.getColumnIndex(appNameCol))));
					appItem.setApp_size(decryptField(cursor.getString(cursor.getColumnIndex(appSizeCol))));
					appItem.setApp_type(decryptField(cursor.getString(cursor.getColumnIndex(appTypeCol))));
					appItem.setApp_ver(decryptField(cursor.getString(cursor.getColumnIndex(appVerCol))));
					appItem.setApp_token(decryptField(cursor.getString(cursor.getColumnIndex(appTokenCol))));
					appItem.setApt_id(decryptField(cursor.getString(cursor.getColumnIndex(aptIdCol))));
					appItem.setApt_name(decryptField(cursor.getString(cursor.getColumnIndex(aptNameCol))));
					appItem.setAes_key(decryptField(cursor.getString(cursor.getColumnIndex(aesKeyCol))));
					appItem.setDown_url(decryptField(cursor.getString(cursor.getColumnIndex(downUrlCol))));
					appItem.setExpired_date(decryptField(cursor.getString(cursor.getColumnIndex(expiredDateCol))));
					appItem.setTml_url(decryptField(cursor.getString(cursor.getColumnIndex(tmlUrlCol))));
					appItem.setBuy_time(decryptField(cursor.getString(cursor.getColumnIndex(buyTimeCol))));
					appItem.setStatus(decryptField(cursor.getString(cursor.getColumnIndex(statusCol))));
					appItem.setVer_ver(decryptField(cursor.getString(cursor.getColumnIndex(verVerCol))));
					appItem.setOpt1(decryptField(cursor.getString(cursor.getColumnIndex(opt1Col))));
					appItem.setOpt2(decryptField(cursor.getString(cursor.getColumnIndex(opt2Col))));
					appItem.setOpt3(decryptField(cursor.getString(cursor.getColumnIndex(opt3Col))));
					
					String settingStr=decryptField(cursor.getString(cursor.getColumnIndex(settingCol)));
					if (settingStr != null && settingStr.length() > 0) {
						try {
							SettingModel setting=AppData.gson.fromJson(settingStr, SettingModel.class);
							appItem.setSetting(setting);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} while (cursor.moveToNext());
			}
			

			cursor.close();
			DatabaseManager.getInstance().close();
		}
		
		// This stays null when the query found no row.
		return appItem;
	}

	
	/**
	 * Returns every store_data row as a StoreAppItem. Columns that updateStoreApp has not filled
	 * yet come back as null, and ver_photos is turned back into a list.
	 */
	public List<StoreAppItem> getStoreApps() {
		List<StoreAppItem> storeApps = new ArrayList<>();
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor=cipherDb.query("store_data", new String[] {
					appIdCol,appNameCol,appSizeCol,appTypeCol,aptIdCol,aptNameCol,appLogoCol,appVerCol,
					appIntroCol,appPriceCol,appPayTypeCol,appTryoutCol,verPhotosCol,verIntroCol,verUpdTimeCol,devIdCol,devNameCol,appVerIdCol,sapVerIdCol,sapExpiredDateCol,sapExpiredDaysCol
					}, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				do{
					StoreAppItem appItem=new StoreAppItem();
					appItem.setApp_id(cursor.getString(cursor.getColumnIndex(appIdCol)) );
					appItem.setApp_logo(cursor.getString(cursor.getColumnIndex(appLogoCol)) );
					appItem.setApp_name(cursor.getString(cursor.getColumnIndex(appNameCol)) );
					appItem.setApp_size(cursor.getString(cursor.getColumnIndex(appSizeCol)) );
					appItem.setApp_type(cursor.getString(cursor.getColumnIndex(appTypeCol)) );
					appItem.setApp_ver(cursor.getString(cursor.getColumnIndex(appVerCol)) );
					appItem.setApt_id(cursor.getString(cursor.getColumnIndex(aptIdCol)) );
					appItem.setApt_name(cursor.getString(cursor.getColumnIndex(aptNameCol)) );
					appItem.setApp_intro(cursor.getString(cursor.getColumnIndex(appIntroCol)) );
					appItem.setApp_price(cursor.getString(cursor.getColumnIndex(appPriceCol)) );
					appItem.setApp_pay_type(cursor.getString(cursor.getColumnIndex(appPayTypeCol)) );
					appItem.setApp_tryout(cursor.getString(cursor.getColumnIndex(appTryoutCol)) );
					appItem.setVer_intro(cursor.getString(cursor.getColumnIndex(verIntroCol)) );
					appItem.setVer_upd_time(cursor.getString(cursor.getColumnIndex(verUpdTimeCol)) );
					appItem.setDev_id(cursor.getString(cursor.getColumnIndex(devIdCol)) );
					appItem.setDev_name(cursor.getString(cursor.getColumnIndex(devNameCol)) );
					appItem.setApp_ver_id(cursor.getString(cursor.getColumnIndex(appVerIdCol)) );
					appItem.setSap_ver_id(cursor.getString(cursor.getColumnIndex(sapVerIdCol)) );
					appItem.setSap_expired_date(cursor.getString(cursor.getColumnIndex(sapExpiredDateCol)));
					appItem.setSap_expired_days(cursor.getString(cursor.getColumnIndex(sapExpiredDaysCol)));
					
					// The stored string is split on ';' and empty pieces are dropped. For example,
					// ";a.png;b.png" splits into "", "a.png" and "b.png", and the list becomes
					// [a.png, b.png].
					String photosStr=cursor.getString(cursor.getColumnIndex(verPhotosCol));
					
					// A null string, or one with no ';', leaves ver_photos unset. Strings written
					// by updateStoreApp always start with ';', so even a single photo passes this
					// check.
					if (photosStr!=null && photosStr.contains(";")) {
						String[] photosStrs=photosStr.split(";");
						List<String> photoList=new ArrayList<>();
						for (String str:photosStrs) {
							if(!TextUtils.isEmpty(str)) {
								photoList.add(str);
							}
						}
						appItem.setVer_photos(photoList);
					}
					
					storeApps.add(appItem);
				} while (cursor.moveToNext());
			}
			cursor.close();
			cipherDb.close();
		} else {
			plainDb = DatabaseManager.getInstance().openReadableDatabase();
			Cursor cursor=plainDb.query("store_data", new String[] {
					appIdCol,appNameCol,appSizeCol,appTypeCol,aptIdCol,aptNameCol,appLogoCol,appVerCol,
					appIntroCol,appPriceCol,appPayTypeCol,appTryoutCol,verPhotosCol,verIntroCol,verUpdTimeCol,devIdCol,devNameCol,appVerIdCol,sapVerIdCol,sapExpiredDateCol,sapExpiredDaysCol
			}, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				do{
					StoreAppItem appItem=new StoreAppItem();
					appItem.setApp_id(cursor.getString(cursor.getColumnIndex(appIdCol)) );
					appItem.setApp_logo(decryptField(cursor.getString(cursor.getColumnIndex(appLogoCol))) );
					appItem.setApp_name(decryptField(cursor.getString(cursor.getColumnIndex(appNameCol))) );
					appItem.setApp_size(decryptField(cursor.getString(cursor.getColumnIndex(appSizeCol))) );
					appItem.setApp_type(decryptField(cursor.getString(cursor.getColumnIndex(appTypeCol))) );
					appItem.setApp_ver(decryptField(cursor.getString(cursor.getColumnIndex(appVerCol))) );
					appItem.setApt_id(decryptField(cursor.getString(cursor.getColumnIndex(aptIdCol))) );
					appItem.setApt_name(decryptField(cursor.getString(cursor.getColumnIndex(aptNameCol))) );
					appItem.setApp_intro(decryptField(cursor.getString(cursor.getColumnIndex(appIntroCol))) );
					appItem.setApp_price(decryptField(cursor.getString(cursor.getColumnIndex(appPriceCol))) );
					appItem.setApp_pay_type(decryptField(cursor.getString(cursor.getColumnIndex(appPayTypeCol))) );
					appItem.setApp_tryout(decryptField(cursor.getString(cursor.getColumnIndex(appTryoutCol))) );
					appItem.setVer_intro(decryptField(cursor.getString(cursor.getColumnIndex(verIntroCol))) );
					appItem.setVer_upd_time(decryptField(cursor.getString(cursor.getColumnIndex(verUpdTimeCol))) );
					appItem.setDev_id(decryptField(cursor.getString(cursor.getColumnIndex(devIdCol))) );
					appItem.setDev_name(decryptField(cursor.getString(cursor.getColumnIndex(devNameCol))) );
					appItem.setApp_ver_id(decryptField(cursor.getString(cursor.getColumnIndex(appVerIdCol))) );
					appItem.setSap_ver_id(decryptField(cursor.getString(cursor.getColumnIndex(sapVerIdCol))) );
					appItem.setSap_expired_date(decryptField(cursor.getString(cursor.getColumnIndex(sapExpiredDateCol))));
					appItem.setSap_expired_days(decryptField(cursor.getString(cursor.getColumnIndex(sapExpiredDaysCol))));
					
					// The whole joined string is decrypted first and then split, reversing the
					// join-then-encrypt order used in updateStoreApp.
					String photosStr=decryptField(cursor.getString(cursor.getColumnIndex(verPhotosCol)));
					
					if (photosStr!=null && photosStr.contains(";")) {
						String[] photosStrs=photosStr.split(";");
						List<String> photoList=new ArrayList<>();
						for (String str:photosStrs) {
							if(!TextUtils.isEmpty(str)) {
								photoList.add(str);
							}
						}
						appItem.setVer_photos(photoList);
					}
					storeApps.add(appItem);
				} while (cursor.moveToNext());
			}
			cursor.close();
			DatabaseManager.getInstance().close();
		}
		return storeApps;
	}
	
	/**
	 * Returns the stored profile as a JSONObject with seven keys, or null when user_data is empty.
	 * Only the fields listed in the query are included, not everything saveUserData wrote.
	 */
	public JSONObject getUserData() {
		JSONObject jsonObject=null;
		if (AppData.useSqlCipher ) {
			cipherDb = cipherHelper.getWritableDatabase(AppData.dbPassword);
			// This read runs inside a transaction, and the finally block below always marks it
			// successful, ends it and closes the database.
			cipherDb.beginTransaction();
			
			Cursor cursor =cipherDb.query("user_data", new String[] {scrIdCol,mctNameCol,mctNoCol,shopNameCol,userNameCol,trueNameCol,mobileCol}, null,null, null, null, null);
			
			try {
				
				// A fresh JSONObject is created for each row, so when several rows exist the last
				// one is returned. saveUserData normally leaves exactly one row.
				if (cursor.moveToFirst()) {
					do{
						jsonObject=new JSONObject();
						jsonObject.put("scr_id", cursor.getString(cursor.getColumnIndex(scrIdCol)));
						jsonObject.put("mct_name", cursor.getString(cursor.getColumnIndex(mctNameCol)));
						jsonObject.put("mct_no", cursor.getString(cursor.getColumnIndex(mctNoCol)));
						jsonObject.put("shop_name", cursor.getString(cursor.getColumnIndex(shopNameCol)));
						jsonObject.put("user_name", cursor.getString(cursor.getColumnIndex(userNameCol)));
						jsonObject.put("true_name", cursor.getString(cursor.getColumnIndex(trueNameCol)));
						jsonObject.put("mobile", cursor.getString(cursor.getColumnIndex(mobileCol)));
					} while (cursor.moveToNext());
				}
				if (cursor != null) {
					cursor.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block runs whether or not building the JSON threw, so the
				// transaction is always ended and the database closed before returning.
				cipherDb.setTransactionSuccessful();
				cipherDb.endTransaction();
				cipherDb.close();
			}
		} else {
			plainDb = DatabaseManager.getInstance().openReadableDatabase();
			plainDb.beginTransaction();
			
			Cursor cursor =plainDb.query("user_data", new String[] {scrIdCol,mctNameCol,mctNoCol,shopNameCol,userNameCol,trueNameCol,mobileCol}, null, null, null, null, null);
			
			try {
				if (cursor.moveToFirst()) {
					do{
						jsonObject=new JSONObject();
						jsonObject.put("scr_id", cursor.getString(cursor.getColumnIndex(scrIdCol)));
						jsonObject.put("mct_name", decryptField(cursor.getString(cursor.getColumnIndex(mctNameCol))));
						// scr_id and mct_no were stored unencrypted by saveUserData, so they are
						// read raw, and the remaining fields are decrypted.
						jsonObject.put("mct_no", cursor.getString(cursor.getColumnIndex(mctNoCol)));
						jsonObject.put("shop_name", decryptField(cursor.getString(cursor.getColumnIndex(shopNameCol))));
						jsonObject.put("user_name", decryptField(cursor.getString(cursor.getColumnIndex(userNameCol))));
						jsonObject.put("true_name", decryptField(cursor.getString(cursor.getColumnIndex(trueNameCol))));
						jsonObject.put("mobile", decryptField(cursor.getString(cursor.getColumnIndex(mobileCol))));
					} while (cursor.moveToNext());
				}
				if (cursor != null) {
					cursor.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				plainDb.setTransactionSuccessful();
				plainDb.endTransaction();
				DatabaseManager.getInstance().close();
			}
		}
		return jsonObject;
	}
	
	/**
	 * This helper opens basedata.db as an ordinary SQLite file. Only the constructor creates it,
	 * and only in plain mode.
	 */
	class PlainDbHelper extends SQLiteOpenHelper {

		public PlainDbHelper(Context cxt) {
			// Version 1 is the schema version. When it is raised on a device that already has the
			// file, onUpgrade runs.
			this(cxt, dbName, null, 1);
		}
		
		public PlainDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs when the database file is first created, and creates all six tables at that point.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createUserDataSql);
			db.execSQL(createAppDataSql);
			db.execSQL(createStoreDataSql);
			db.execSQL(createRolesDataSql);
			db.execSQL(createUsersSql);
			db.execSQL(createLanguageSql);
		}

		/**
		 * Drops all six tables and rebuilds them with onCreate, so every stored row is lost
		 * whenever the version number rises. This covers the user profile, apps, store items and
		 * roles.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS user_data");
			db.execSQL("DROP TABLE IF EXISTS app_data");
			db.execSQL("DROP TABLE IF EXISTS store_data");
			db.execSQL("DROP TABLE IF EXISTS roles_data");
			db.execSQL("DROP TABLE IF EXISTS users");
			db.execSQL("DROP TABLE IF EXISTS language");
			onCreate(db);
		}

	}
	
	/**
	 * This helper uses SQLCipher, so the file can be opened only with the password passed to
	 * getWritableDatabase, which every cipher branch supplies from AppData.dbPassword.
	 */
	class CipherDbHelper extends net.sqlcipher.database.SQLiteOpenHelper  {

		public CipherDbHelper(Context cxt) {
			// encodedDbName keeps the encrypted database in a separate file from the one
			// PlainDbHelper uses, at the same schema version 1.
			this(cxt, encodedDbName, null, 1);
		}

		public CipherDbHelper(Context context, String name, net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Builds the same six tables as PlainDbHelper from the same SQL strings, so both modes
		 * share one schema.
		 */
		@Override
		public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {
			db.execSQL(createUserDataSql);
			db.execSQL(createAppDataSql);
			db.execSQL(createStoreDataSql);
			db.execSQL(createRolesDataSql);
			db.execSQL(createUsersSql);
			db.execSQL(createLanguageSql);
		}

		/**
		 * Drops all six tables and recreates them, the same as PlainDbHelper.onUpgrade, so an
		 * upgrade also erases the encrypted data.
		 */
		@Override
		public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS user_data");
			db.execSQL("DROP TABLE IF EXISTS app_data");
			db.execSQL("DROP TABLE IF EXISTS store_data");
			db.execSQL("DROP TABLE IF EXISTS roles_data");
			db.execSQL("DROP TABLE IF EXISTS users");
			db.execSQL("DROP TABLE IF EXISTS language");
			onCreate(db);
		}

	}
	

}
