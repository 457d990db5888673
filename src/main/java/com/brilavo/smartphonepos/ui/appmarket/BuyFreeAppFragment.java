/*
 * Shows a confirmation screen for taking a free store app, lets the user choose which roles
 * receive it, and sends the signed acquisition request. onViewCreated reads the item, role list
 * and homepage flag from the fragment arguments, splits the roles into two groups and builds one
 * checkable row per role. buyApp turns the checked roles into a comma list, AES-encrypts the body
 * with the stored aes_key and signs it by RSA-encrypting an MD5 of header plus data JSON. Both
 * network notifiers report to buyFreeAppHandler, and handleBuyResult opens BuySuccessActivity when
 * a decoded reply is non-empty.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.widget.CommonBottomView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyFreeAppFragment extends BaseFragment {
	
	private CommonBottomView bottomView;
	
	LinearLayout containerLayout;
	private ImageView appLogoView;
	private TextView nameView;
	private TextView categoryView;
	private TextView moneyView;
	private TextView moneyUnitView;
	private TextView priceView;
	private LinearLayout permissionLayout;
	ImageView arrowView;
	private LoadingDialog2 progressDialog;
	private NetDownloadNotifier buyResponseListener;
	private NetPingNotifier registerResponseListener;
	
	/**
	 * Raw role list from the "roles" argument; splitRoles needs it to be present and walks it
	 * exactly once per call.
	 */
	private ArrayList<RolesModel> roles;
	private ImageLoader2 imageLoader;
	private StoreItem.StoreAppItem storeAppItem;
	boolean isHomepage=false;
	/**
	 * Roles whose role_mct_no is "0"; their checked flag is changed by initViews and read back by
	 * buyApp.
	 */
	List<RolesModel> mctRoles = new ArrayList<RolesModel>();
	/**
	 * Every other role, including one whose role_mct_no is null.
	 */
	List<RolesModel> customRoles = new ArrayList<RolesModel>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout_ attributes are not
		// applied.
		return inflater.inflate(R.layout.fragment_free_app2, null, false);
	}
	
	/**
	 * Created as a field initializer, so it already exists when onViewCreated passes it to both
	 * notifiers.
	 */
	Handler buyFreeAppHandler = new BuyFreeAppHandler(this);
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The "data" and "roles" arguments are required; a missing one leads to a
		// NullPointerException later, in loadAppLogo or splitRoles.
		storeAppItem = getArguments().getParcelable("data");
		roles=getArguments().getParcelableArrayList("roles");
		imageLoader = ImageLoader2.getInstance(getActivity());
		isHomepage=getArguments().getBoolean("isHomepage", false);
		progressDialog = new LoadingDialog2(getActivity(),
				R.style.dialogstyle2);
		buyResponseListener = new NetDownloadNotifier(
				getActivity(),"BuyFragmengt" , buyFreeAppHandler);
		registerResponseListener = new NetPingNotifier(
				getActivity(),"BuyFragmengt" , buyFreeAppHandler);
		// Must run before initViews, which builds its rows from mctRoles and customRoles.
		splitRoles();
		initViews(view);
	}
	
	private void initViews(View view) {
		bottomView=(CommonBottomView) view.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);
		bottomView.showDualButtons(getString(R.string.cancel), getString(R.string.confirm), new BuyFreeAppSubmitClickListener(this), new BuyFreeAppCloseClickListener(this));
		appLogoView = (ImageView) view.findViewById(R.id.iv_app_logo);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		categoryView = (TextView) view.findViewById(R.id.tv_Category);
		moneyView = (TextView) view.findViewById(R.id.tv_money);
		moneyUnitView = (TextView) view.findViewById(R.id.tv_money_unit);
		priceView = (TextView) view.findViewById(R.id.tv_price);
		arrowView = (ImageView) view.findViewById(R.id.img_arrow);
		permissionLayout = (LinearLayout) view
				.findViewById(R.id.permissionParent);
		containerLayout =(LinearLayout) view.findViewById(R.id.containerLayout);
		loadAppLogo(appLogoView);
		nameView.setText(storeAppItem.getApp_name());
		categoryView.setText(storeAppItem.getApt_name());
		
		// A free item hides the amount, and both the unit and the price read the free label.
		moneyView.setVisibility(View.GONE);
		moneyUnitView.setText(getString(R.string.free));
		priceView.setText(getActivity().getString(R.string.free));
		
		// Clears any earlier rows so a rebuild does not stack a second set.
		containerLayout.removeAllViews();
		// A group header is added only when that group has at least one role.
		if (mctRoles.size() > 0) {
			View titleView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_roles_title, null);
			containerLayout.addView(titleView);
		}
		for (int i = 0; i < mctRoles.size(); i++) {
			View contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_roles_content, null);
			
			TextView mTvTitle = (TextView) contentView
					.findViewById(R.id.tv_title);
			mTvTitle.setText(mctRoles.get(i).getRole_name());

			ImageView imgCheckBox = (ImageView) contentView
					.findViewById(R.id.img_checkbox);
			// The tag is the position within its own list, so index 0 can exist in both groups;
			// the groups use separate listener classes to tell them apart.
			contentView.setTag(i);
			// With no sap_ver_id every role starts checked, and its model flag is also set to "1",
			// so buyApp sends all roles unless the user unchecks some; otherwise each box mirrors
			// the existing flag.
			if (TextUtils.isEmpty(storeAppItem.getSap_ver_id())) {
				mctRoles.get(i).setChecked("1");
				imgCheckBox.setSelected(true);
			} else {
				imgCheckBox.setSelected("1".equals(mctRoles.get(i)
						.getChecked()) ? true : false);
			}
			View contentView2 = contentView.findViewById(R.id.contentParent);
			contentView2
					.setOnClickListener(new BuyFreeAppFirstRoleCheckListener(
							this));

			containerLayout.addView(contentView);
		}

		if (customRoles.size() > 0) {
			View titleView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_roles_title, null);
			TextView mTvTitle = (TextView) titleView
					.findViewById(R.id.tv_title);
			// Only the custom group's header gets this fixed title; the first group's header keeps
			// the layout's own text.
			mTvTitle.setText("自定义角色");
			containerLayout.addView(titleView);
		}

		for (int i = 0; i < customRoles.size(); i++) {
			View contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_roles_content, null);

			TextView mTvTitle = (TextView) contentView
					.findViewById(R.id.tv_title);
			mTvTitle.setText(customRoles.get(i).getRole_name());

			ImageView imgCheckBox = (ImageView) contentView
					.findViewById(R.id.img_checkbox);
			contentView.setTag(i);
			if (TextUtils.isEmpty(storeAppItem.getSap_ver_id())) {
				customRoles.get(i).setChecked("1");
				imgCheckBox.setSelected(true);
			} else {
				imgCheckBox.setSelected("1".equals(customRoles.get(i)
						.getChecked()) ? true : false);
			}
			View contentView2 = contentView.findViewById(R.id.contentParent);
			contentView2
					.setOnClickListener(new BuyFreeAppSecondRoleCheckListener(
							this));

			containerLayout.addView(contentView);
		}
		// Tapping the permission area is handled by the expand toggle listener.
		permissionLayout.setOnClickListener(new BuyFreeAppExpandToggleListener(this));
	}



	private void loadAppLogo(ImageView imageView) {
		// The placeholder stays visible while the real logo is looked up.
		imageView.setImageResource(R.drawable.default_img_icon);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The logo URL must contain "/": substring keeps the last slash and the file name, and
		// lastIndexOf returning -1 makes substring throw.
		String outPutPath = getActivity().getFilesDir().getAbsolutePath()
				+ "/"
				+ storeAppItem.getApp_logo().substring(
						storeAppItem.getApp_logo().lastIndexOf("/"));
		// The memory cache is checked first, keyed by the local file path.
		Bitmap bm = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, outPutPath);
		if (bm != null) {
			imageView.setImageBitmap(bm);
		} else {
			// On a miss the loader is asked for a 150 by 150 bitmap; a non-null result is shown
			// and written to the same path for next time, otherwise the placeholder is set again.
			bm = ImageLoader2.getInstance(getActivity()).loadInto(
					BitmapMemoryCache.bitmaps, storeAppItem.getApp_logo(),
					imageView, new BuyFreeAppImageLoadCallback(this), 150, 150);
			if (bm != null) {
				imageView.setImageBitmap(bm);
				ImageFileUtil.saveBitmap(bm, outPutPath);
			}
			else {
				imageView.setImageResource(R.drawable.default_img_icon);
			}
		}
	}
	
	void handleBuyResult(Model model) {
		try {
			// buildResponse decodes the server model; an empty result opens nothing and leaves the
			// progress dialog as it is.
			String originData = PayUtils.buildResponse(getActivity(), model);
			if(!TextUtils.isEmpty(originData)){
				Intent intent = null;
				intent = new Intent(getActivity(), com.brilavo.smartphonepos.ui.appmarket.BuySuccessActivity.class);
				intent.putExtra("id", storeAppItem.getApp_id());
				intent.putExtra("data", storeAppItem);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while decoding or starting the activity is written to the app log
			// instead of being thrown.
			ImageFileUtil.writeLog("", "buy success but model null"+e.getMessage());
		}
	}

	private void showProgress(String msg, boolean clickAble) {
		if (progressDialog != null) {
			progressDialog.setCancelable(clickAble);
			// The dialog is shown before its message is set; a null message falls back to the
			// waiting string.
			progressDialog.show();
			if (msg != null) {
				progressDialog.setMessage(msg);
			} else {
				progressDialog.setMessage(getString(R.string.waitting));
			}
		}
	}
	
	/**
	 * Works on the lists passed in, which hide the fields of the same names; buy_num and
	 * auto_rebuy are always sent as "1".
	 */
	void buyApp(List<RolesModel> mctRoles, List<RolesModel> customRoles) {
		List<NameValuePair> params = ParamListFactory.create();
		showProgress(getActivity().getString(R.string.zfzqsh), false);
		try {
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("token", PrefsStore.getString(getActivity(), "token", ""));
			String headerJson = ParamEncoder.encode(headerParams);
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("app_id", storeAppItem.getApp_id());
			paramsMap.put("buy_num", "1");
			paramsMap.put("auto_rebuy", "1");
			StringBuilder roles = new StringBuilder();
			// Checked role ids from both lists are joined in order, first group then custom group.
			if (mctRoles != null && mctRoles.size() > 0) {
				for (RolesModel rolesModel : mctRoles) {
					if ("1".equals(rolesModel.getChecked())) {
						roles.append(rolesModel.getRole_id() + ",");
					}
				}
			}
			if (customRoles != null && customRoles.size() > 0) {
				for (RolesModel rolesModel : customRoles) {
					if ("1".equals(rolesModel.getChecked())) {
						roles.append(rolesModel.getRole_id() + ",");
					}
				}
			}

			// Drops the trailing comma, e.g. checked ids 3 and 7 build "3,7," and are sent as
			// "3,7"; with nothing checked the roles key is left out.
			if (!TextUtils.isEmpty(roles.toString())) {
				paramsMap.put("roles", roles.toString().substring(0, roles.toString().lastIndexOf(",")));
			}
			String paramsJson = ParamEncoder.encode(paramsMap);
			Log.d(this.getClass().getSimpleName(), "postJson---->url:/shopappstore/buy?token=  JSON:" + paramsJson);
			// The JSON body is AES-encrypted with the session aes_key and sent as the "data" form
			// field.
			String dataJson = Crypto.aesEncrypt(paramsJson, PrefsStore.getString(getActivity(), "aes_key", ""));
			params.add(new BasicNameValuePair("data", dataJson));

			Map<String, String> signMap = new HashMap<String, String>();
			signMap.put("data", dataJson);
			String signJson = ParamEncoder.encode(signMap);
			// The signature covers the token header JSON followed by the data JSON; its MD5 string
			// is RSA-encrypted with merchant_public_key and hex-encoded as "sign".
			String postBody = headerJson + signJson;
			byte[] sign = Crypto.md5(postBody).getBytes();
			byte[] signBytes = Crypto.rsaEncrypt(sign, PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			String signString = Crypto.toHex(signBytes);
			params.add(new BasicNameValuePair("sign", signString));
		
			HttpRequestTaskFactory httpFactory = new HttpRequestTaskFactory(params);
			// The token goes in the query string as well; the reply is delivered to
			// buyResponseListener.
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl+ "/shopappstore/buy?token="+PrefsStore.getString(getActivity(), "token", ""), 
					0, buyResponseListener, httpFactory);
		}
		catch(Exception e) {
			// Any failure before submit is only printed, so no request is sent.
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same encrypt-and-sign scheme as buyApp with a body of accept set to "1", posted to
	 * the account register endpoint and answered through registerResponseListener.
	 */
	final void registerAccount() {
		showProgress(getString(R.string.loading), false);
		List<NameValuePair> params = ParamListFactory.create();
		try {
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("token",
					PrefsStore.getString(getActivity(), "token", ""));
			String headerJson = ParamEncoder.encode(headerParams);

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("accept", "1");
			String paramsJson = ParamEncoder.encode(paramsMap);
			String dataJson = Crypto.aesEncrypt(paramsJson,
					PrefsStore.getString(getActivity(), "aes_key", ""));
			params.add(new BasicNameValuePair("data", dataJson));

			Map<String, String> signMap = new HashMap<String, String>();
			signMap.put("data", dataJson);
			String signJson = ParamEncoder.encode(signMap);
			String postBody = headerJson + signJson;
			byte[] sign = Crypto.md5(postBody).getBytes();
			byte[] signBytes = Crypto.rsaEncrypt(sign, PrefsStore.getString(
					getActivity(), "merchant_public_key", ""));
			String signString = Crypto.toHex(signBytes);
			params.add(new BasicNameValuePair("sign", signString));

			HttpRequestTaskFactory httpFactory = new HttpRequestTaskFactory(
					params);
			TaskManager.getInstance().submit(getActivity(),
					AppData.serverUrl + "/accountshop/register?token="
							+ PrefsStore.getString(getActivity(), "token", ""),
					0, registerResponseListener, httpFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final void dismissProgress() {
		// Checks isShowing, so it can be called when the dialog is already closed.
		if(progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private void splitRoles() {
		for (RolesModel rolesModel : roles) {
			// Only the exact string "0" goes to the first group.
			if ("0".equals(rolesModel.getRole_mct_no())) {
				mctRoles.add(rolesModel);
			} else {
				customRoles.add(rolesModel);
			}
		}
	}
	
	@Override
	public void refreshData() {
		// The title bar comes from the base class and is set only while it is attached; the right
		// button closes this screen.
		if(titleInterface!=null){
			titleInterface.setTitle(getString(R.string.app_buy));
			titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
			titleInterface.setLeftVisible(true);
			titleInterface.setLeftButton("", null);
			titleInterface.setRightVisible(true);
			titleInterface.setRightClickListener(new BuyFreeCloseListener(this));
		}
	}
}
