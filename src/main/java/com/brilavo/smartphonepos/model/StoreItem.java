/*
 * Holds one page of store results: the StoreAppItem entries, a Pages block for paging and the
 * AptList categories. Only StoreAppItem can cross a Parcel. Its writeToParcel writes the fields in
 * a fixed order, and its Parcel constructor reads them back in that same order. Pages and AptList
 * are plain holders. Fields start null or zero and are set through setters. Nothing is checked,
 * and lists are stored and returned by reference, so a caller's later edits to a list show
 * through.
 */
package com.brilavo.smartphonepos.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StoreItem {

	private List<StoreAppItem> list;
	private Pages pages;
	private List<AptList> apt_list;

	public List<AptList> getApt_list() {
		return apt_list;
	}

	public List<StoreAppItem> getList() {
		return list;
	}

	public Pages getPages() {
		return pages;
	}

	public void setApt_list(List<AptList> apt_list) {
		this.apt_list = apt_list;
	}

	public void setList(List<StoreAppItem> list) {
		this.list = list;
	}

	public void setPages(Pages pages) {
		this.pages = pages;
	}

	/*商城列表项 Parcelable*/
	public static class StoreAppItem implements Parcelable{
		/*应用id*/
		private String app_id;
		/*APP名称*/
		private String app_name;
		/*APT类型*/
		private String app_type;
		/*APP大小*/
		private String app_size;
		/*APT分类id*/
		private String apt_id;
		/*APT分类名称*/
		private String apt_name;
		/*logo链接*/
		private String app_logo;
		/*简介*/
		private String app_intro;
		/*价格*/
		private String app_price;
		/*支付方式*/
		private String app_pay_type;
		/*开发者 名称*/
		private String dev_name;
		/*版本*/
		private String app_ver;
		/*是否有体验版*/
		private String app_tryout;
		/*最新版本截图预览*/
		private List<String> ver_photos;
		/*最新版本简介*/
		private String ver_intro;
		/*版本更新时间*/
		private String ver_upd_time;
		/*开发者id*/
		private String dev_id;
		/*版本id*/
		private String app_ver_id;

		/*终端购买的版本id*/
		private String sap_ver_id;
		/*购买过期时间*/
		private String sap_expired_date;
		/*距购买过期天数*/
		private String sap_expired_days;

		/**
		 * Reads the fields back in exactly the order writeToParcel wrote them. The Parcel holds
		 * values by position with no names, so adding, removing or moving a field in one method
		 * but not the other shifts every later value. For example, dropping the app_type read
		 * would put the app_size text into app_type.
		 */
		protected StoreAppItem(Parcel in) {
			app_id = in.readString();
			app_name = in.readString();
			app_type = in.readString();
			app_size = in.readString();
			apt_id = in.readString();
			apt_name = in.readString();
			app_logo = in.readString();
			app_intro = in.readString();
			app_price = in.readString();
			app_pay_type = in.readString();
			dev_name = in.readString();
			app_ver = in.readString();
			app_tryout = in.readString();
			// The single list field sits between app_tryout and ver_intro in both methods. A null
			// list written by writeStringList comes back as null here, not as an empty list.
			ver_photos = in.createStringArrayList();
			ver_intro = in.readString();
			ver_upd_time = in.readString();
			dev_id = in.readString();
			app_ver_id = in.readString();
			sap_ver_id = in.readString();
			sap_expired_date = in.readString();
			sap_expired_days = in.readString();
		}

		/**
		 * Parcelable unmarshalling finds this field by the name CREATOR, so it must stay public,
		 * static and so named.
		 */
		public static final Creator<StoreAppItem> CREATOR = new Creator<StoreAppItem>() {
			@Override
			public StoreAppItem createFromParcel(Parcel in) {
				return new StoreAppItem(in);
			}

			@Override
			public StoreAppItem[] newArray(int size) {
				// Returns an array of the requested length with every slot null.
				return new StoreAppItem[size];
			}
		};

		/**
		 * Declaring the Parcel constructor removes Java's implicit no-argument one, so this
		 * constructor is needed to build an item with all fields null.
		 */
		public StoreAppItem() {

		}

		public String getApp_id() {
			return app_id;
		}

		public String getApp_intro() {
			return app_intro;
		}

		public String getApp_logo() {
			return app_logo;
		}

		public String getApp_name() {
			return app_name;
		}

		public String getApp_pay_type() {
			return app_pay_type;
		}

		public String getApp_price() {
			return app_price;
		}

		public String getApp_size() {
			return app_size;
		}

		public String getApp_tryout() {
			return app_tryout;
		}

		public String getApp_type() {
			return app_type;
		}

		public String getApp_ver() {
			return app_ver;
		}

		public String getApp_ver_id() {
			return app_ver_id;
		}

		public String getApt_id() {
			return apt_id;
		}

		public String getApt_name() {
			return apt_name;
		}

		public String getDev_id() {
			return dev_id;
		}

		public String getDev_name() {
			return dev_name;
		}

		public String getSap_expired_date() {
			return sap_expired_date;
		}

		public String getSap_expired_days() {
			return sap_expired_days;
		}

		public String getSap_ver_id() {
			return sap_ver_id;
		}

		public String getVer_intro() {
			return ver_intro;
		}

		public List<String> getVer_photos() {
			return ver_photos;
		}

		public String getVer_upd_time() {
			return ver_upd_time;
		}

		public void setApp_id(String app_id) {
			this.app_id = app_id;
		}

		public void setApp_intro(String app_intro) {
			this.app_intro = app_intro;
		}

		public void setApp_logo(String app_logo) {
			this.app_logo = app_logo;
		}

		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}

		public void setApp_pay_type(String app_pay_type) {
			this.app_pay_type = app_pay_type;
		}

		public void setApp_price(String app_price) {
			this.app_price = app_price;
		}

		public void setApp_size(String app_size) {
			this.app_size = app_size;
		}

		public void setApp_tryout(String app_tryout) {
			this.app_tryout = app_tryout;
		}

		public void setApp_type(String app_type) {
			this.app_type = app_type;
		}

		public void setApp_ver(String app_ver) {
			this.app_ver = app_ver;
		}

		public void setApp_ver_id(String app_ver_id) {
			this.app_ver_id = app_ver_id;
		}

		public void setApt_id(String apt_id) {
			this.apt_id = apt_id;
		}

		public void setApt_name(String apt_name) {
			this.apt_name = apt_name;
		}

		public void setDev_id(String dev_id) {
			this.dev_id = dev_id;
		}

		public void setDev_name(String dev_name) {
			this.dev_name = dev_name;
		}

		public void setSap_expired_date(String sap_expired_date) {
			this.sap_expired_date = sap_expired_date;
		}

		public void setSap_expired_days(String sap_expired_days) {
			this.sap_expired_days = sap_expired_days;
		}

		public void setSap_ver_id(String sap_ver_id) {
			this.sap_ver_id = sap_ver_id;
		}

		public void setVer_intro(String ver_intro) {
			this.ver_intro = ver_intro;
		}

		public void setVer_photos(List<String> ver_photos) {
			this.ver_photos = ver_photos;
		}

		public void setVer_upd_time(String ver_upd_time) {
			this.ver_upd_time = ver_upd_time;
		}

		/**
		 * Returns 0 because no field holds a file descriptor; every field is a String or a list of
		 * Strings.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Must write in the constructor's read order; flags is not used. writeString accepts null
		 * and readString gives it back as null, so unset fields stay unset after the round trip.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.app_id);
			dest.writeString(this.app_name);
			dest.writeString(this.app_type);
			dest.writeString(this.app_size);
			dest.writeString(this.apt_id);
			dest.writeString(this.apt_name);
			dest.writeString(this.app_logo);
			dest.writeString(this.app_intro);
			dest.writeString(this.app_price);
			dest.writeString(this.app_pay_type);
			dest.writeString(this.dev_name);
			dest.writeString(this.app_ver);
			dest.writeString(this.app_tryout);
			dest.writeStringList(this.ver_photos);
			dest.writeString(this.ver_intro);
			dest.writeString(this.ver_upd_time);
			dest.writeString(this.dev_id);
			dest.writeString(this.app_ver_id);
			dest.writeString(this.sap_ver_id);
			dest.writeString(this.sap_expired_date);
			dest.writeString(this.sap_expired_days);
		}
	}

	/*分页信息*/
	public static class Pages{
		/*页索引*/
		private int page;
		/*页尺寸*/
		private int pagesize;
		/*总数*/
		private String totalnum;
		/*总页数*/
		private int totalpage;

		/**
		 * Each int field defaults to 0, so a Pages that was never filled in reports page 0,
		 * pagesize 0 and totalpage 0.
		 */
		public int getPage() {
			return page;
		}

		public int getPagesize() {
			return pagesize;
		}

		/**
		 * Unlike the other counts, totalnum is a String and is returned unparsed. A caller doing
		 * arithmetic with it must convert it and handle null.
		 */
		public String getTotalnum() {
			return totalnum;
		}

		public int getTotalpage() {
			return totalpage;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public void setPagesize(int pagesize) {
			this.pagesize = pagesize;
		}

		public void setTotalnum(String totalnum) {
			this.totalnum = totalnum;
		}

		public void setTotalpage(int totalpage) {
			this.totalpage = totalpage;
		}
	}

	/*APT分类*/
	public static class AptList {

		/**
		 * The same id and name pair appears on each StoreAppItem as apt_id and apt_name; nothing
		 * here links an item to its AptList entry.
		 */
		private String apt_id;
		private String apt_name;

		public String getApt_id() {
			return apt_id;
		}

		public String getApt_name() {
			return apt_name;
		}

		public void setApt_id(String apt_id) {
			this.apt_id = apt_id;
		}

		public void setApt_name(String apt_name) {
			this.apt_name = apt_name;
		}
	}

}
