/*
 * Shows the try-out order page for an app and submits the order. onViewCreated reads the app item
 * and its roles from the arguments, splits the roles into mctRoles and customRoles, then initViews
 * fills in the app details and one checkbox row per role. The row listeners flip each role's
 * checked flag in those shared lists by index, and BuyClickListener hands the lists to
 * submitOrder, which encrypts and signs the request and submits it with requestCallback. Replies
 * reach TryAppResponseHandler, which hides the loading dialog and calls onBuySuccess when the
 * server reports success.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.widget.CommonBottomView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its package-private fields and methods are read and called directly by the listener and handler
 * classes in this package.
 */
public class TryAppFragment extends BaseFragment {

	/**
	 * App being tried; set from the "data" argument in onViewCreated and read by initViews,
	 * loadLogo, submitOrder and onBuySuccess.
	 */
	private StoreItem.StoreAppItem appItem;
	private ImageView logoView;
	private TextView nameView;
	private TextView categoryView;
	private TextView moneyView;
	private TextView moneyUnitView;
	private TextView priceView;
    private LoadingDialog2 loadingDialog;
    private ImageLoader2 imageLoader;
    private Format priceFormat;
    private NetDownloadNotifier requestCallback;
    private CommonBottomView bottomView;
    /**
     * Full role list from the "roles" argument, before splitRoles divides it.
     */
    private ArrayList<RolesModel> roles;
    /**
     * Roles whose role_mct_no is "0". SysRoleCheckListener sets their checked flags,
     * BuyClickListener passes the list to submitOrder, and the row views are tagged with indexes
     * into it.
     */
    List<RolesModel> mctRoles = new ArrayList<RolesModel>();
    /**
     * Every other role, shared the same way with CustomRoleCheckListener and BuyClickListener.
     */
    List<RolesModel> customRoles = new ArrayList<RolesModel>();
    private LinearLayout permissionLayout;
    /**
     * Read and flipped by PermissionToggleListener, together with containerLayout, to expand or
     * collapse the role rows.
     */
    ImageView arrowView;
    LinearLayout containerLayout;
    
	/**
	 * Shows the default icon first, then looks in the memory cache under a local file path built
	 * from the last segment of the logo URL, and only on a miss asks the loader for the URL
	 * itself. For a URL ending in "/logo.png" the suffix taken is "/logo.png", slash included.
	 */
	private void loadLogo(ImageView iView) {
		iView.setImageResource(R.drawable.default_img_icon);
		iView.setScaleType(ImageView.ScaleType.FIT_XY);
		String localPath = getActivity().getFilesDir().getAbsolutePath() + "/"
				+ appItem.getApp_logo().substring(appItem.getApp_logo().lastIndexOf("/"));
		Bitmap bitmap = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, localPath);

		if (bitmap != null) {
			iView.setImageBitmap(bitmap);
		} else {
			bitmap = ImageLoader2.getInstance(getActivity()).loadInto(
					BitmapMemoryCache.bitmaps, appItem.getApp_logo(),
					iView, new TryAppLogoCallback(this), 150, 150);
			if (bitmap != null) {
				iView.setImageBitmap(bitmap);
				// A bitmap returned right away is also written to localPath so later loads can
				// find it.
				ImageFileUtil.saveBitmap(bitmap, localPath);

			} else {
				iView.setImageResource(R.drawable.default_img_icon);
			}
		}
	}
		
		/**
		 * Called by TryAppResponseHandler when the reply's ret is 0: builds the payment response,
		 * sets the ifTry preference and opens BuySuccessActivity with the app item and its id. Any
		 * exception instead hides the loading dialog and shows the generic error toast.
		 */
		void onBuySuccess(Model model) {
			try {
				PayUtils.buildResponse(getActivity(), model);
				PrefsStore.putBoolean(getActivity(), "ifTry", true);
				Intent intent = new Intent(getActivity(), BuySuccessActivity.class);
				intent.putExtra("data", appItem);
				intent.putExtra("id", appItem.getApp_id());
				startActivity(intent);
			} catch (Exception e) {
				hideLoading();
				ToastUtil.show(getActivity(), getString(R.string.error));
				e.printStackTrace();
			}
		}
		/**
		 * Does nothing until onViewCreated has created loadingDialog. useBackKey decides whether
		 * back can cancel the dialog, and a null message falls back to the waiting string.
		 */
		private void showLoading(String loadingMsg, boolean useBackKey)
		{
			if (loadingDialog != null) {
				loadingDialog.setCancelable(useBackKey);
				loadingDialog.show();
				if (loadingMsg != null)
					loadingDialog.setMessage(loadingMsg);
				else
				loadingDialog.setMessage(getString(R.string.waitting));
			}
		}

		/**
		 * Adds two fields to the request: data, the AES-encrypted order parameters, and sign, an
		 * MD5 digest of the encoded token map followed by the encoded data map, RSA-encrypted with
		 * the stored merchant public key and hex-encoded. The loading dialog opens first and back
		 * cannot cancel it.
		 */
		void submitOrder(List<RolesModel> mctRoles, List<RolesModel> customRoles) {
			
			List<NameValuePair> paramList = ParamListFactory.create();
			
			showLoading(getActivity().getString(R.string.zfzqsh), false);
			try

			{
				Map params1 = new HashMap();
				String token = PrefsStore.getString(getActivity(),
						"token", "");
				params1.put("token", token);

				String s_tmp = ParamEncoder.encode(params1);

				Map params2 = new HashMap();
				// Marks the order as a try-out of this app.
				params2.put("app_id", appItem.getApp_id());
				params2.put("tryout", "1");

				// comma-separated ids of the checked roles
				StringBuilder sb = new StringBuilder();
				if(mctRoles != null && mctRoles.size() > 0)
				{
					for(RolesModel role : mctRoles)
					{
						if("1".equals(role.getChecked()))
						{
							sb.append(role.getRole_id() + ",");
						}
					}
				}
				if(customRoles != null && customRoles.size() > 0)
				{
					for(RolesModel role : customRoles)
					{
						if("1".equals(role.getChecked()))
						{
							sb.append(role.getRole_id() + ",");
						}
					}
				}
				
				// Strips the trailing comma: checked ids 3 and 7 build "3,7," and send roles=3,7.
				// With nothing checked the roles key is left out.
				if(!TextUtils.isEmpty(sb.toString())){
					params2.put("roles", sb.toString().substring(0, sb.toString().lastIndexOf(",")));
				}
				
				
				String s_tmp2 = ParamEncoder.encode(params2);
				String aesKey = PrefsStore.getString(getActivity(),
						"aes_key", "");
				// Only the encrypted form of the order parameters travels in the data field.
				String s_data = Crypto.aesEncrypt(s_tmp2, aesKey);
				paramList.add(new BasicNameValuePair("data", s_data));

				Map params3 = new HashMap();
				params3.put("data", s_data);

				// sign over the token and the encrypted data
				String s_tmp3 = ParamEncoder.encode(params3);
				// The token map is encoded separately and put first, so the digest covers both the
				// token and this exact ciphertext.
				String s_tmp4 = Crypto.md5(s_tmp + s_tmp3);

				String merchantKey = PrefsStore.getString(getActivity(),
						"merchant_public_key", "");
				byte[] encryptBytes = Crypto.rsaEncrypt(s_tmp4.getBytes(),
						merchantKey);
				String s_encrypt = Crypto.toHex(encryptBytes);

				paramList.add(new BasicNameValuePair("sign", s_encrypt));

				HttpRequestTaskFactory factory = new HttpRequestTaskFactory(
						paramList);
				// The reply arrives through requestCallback on tryAppResponseHandler, which hides the dialog.
				// Exceptions before this point hide it in the catch below.
				TaskManager.getInstance().submit(
						getActivity(),
						AppData.serverUrl + "/shopappstore/buy?token="
								+ PrefsStore.getString(getActivity(), "token", ""),
						0, requestCallback, factory);
			} catch (Exception e) {
				hideLoading();
				ErrorHelper.showNetworkError(getActivity(), e, handler);
				e.printStackTrace();
			}
		}
		/**
		 * Package-private so TryAppResponseHandler can close the dialog; does nothing when the
		 * dialog is missing or already hidden.
		 */
		final void hideLoading() {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	/**
	 * Needs appItem, priceFormat, imageLoader and both role lists already set, which onViewCreated
	 * does before calling it. Fills in the header, price and try-out text, then rebuilds the role
	 * rows.
	 */
	private void initViews(View mView)
	{
		bottomView = (CommonBottomView) mView.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);
		// Wires BuyClickListener and BackClickListener into the two buttons of the bottom bar.
		bottomView.showDualButtons(getString(R.string.cancel), getString(R.string.confirm), new BuyClickListener(this), new BackClickListener(this));
				
		
		logoView = (ImageView) mView.findViewById(R.id.iv_app_logo);
		nameView = (TextView) mView.findViewById(R.id.tv_name);
		categoryView = (TextView) mView.findViewById(R.id.tv_Category);
		moneyView = (TextView) mView.findViewById(R.id.tv_money);
		moneyUnitView = (TextView) mView.findViewById(R.id.tv_money_unit);
		priceView = (TextView) mView.findViewById(R.id.tv_price);
		arrowView = (ImageView) mView.findViewById(R.id.img_arrow);
		permissionLayout = (LinearLayout) mView.findViewById(R.id.permissionParent);
		containerLayout = (LinearLayout) mView.findViewById(R.id.containerLayout);

		loadLogo(logoView);
		nameView.setText(appItem.getApp_name());
		categoryView.setText(appItem.getApt_name());
		try {
			double money = 0;
				// Picks the unit label for pay types 0 to 6; any other number leaves the label as
				// laid out, and a non-numeric type throws, so the catch skips the price lines
				// below.
				switch (Integer.parseInt(appItem.getApp_pay_type())) {
				case 0:
					moneyUnitView.setText("免费");
					break;
				case 1:
					moneyUnitView.setText("元/" + "天");
					break;
				case 2:
					moneyUnitView.setText("元/" + "周");
					break;
				case 3:
					moneyUnitView.setText("元/" + "月");
					break;
				case 4:
					moneyUnitView.setText("元/" + "季");
					break;
				case 5:
					moneyUnitView.setText("元/" + "年");
					break;
				case 6:
					moneyUnitView.setText("元/" + "次");
					break;
				}

				// price is given in cents
				money = Double.valueOf(appItem.getApp_price())
						/ 100.0;
				// For app_price "1990", money is 19.9 and both views show 19.90 after the currency
				// sign.
				moneyView.setText("￥" + priceFormat.format(money));
				priceView.setText("￥" + priceFormat.format(money));
				// A zero or negative price hides the amount.
				if(money <= 0){
					moneyView.setVisibility(View.GONE);
				}else{
					moneyView.setVisibility(View.VISIBLE);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the price block and overwrites priceView: with the try-out days when
		// app_tryout holds a value other than the text "null", else with the free string.
		if(!TextUtils.isEmpty(appItem.getApp_tryout()) && !"null".equals(appItem.getApp_tryout()))
		{
			priceView.setText(getActivity().getString(R.string.try_days, appItem.getApp_tryout()));
		}else {
			priceView.setText(getActivity().getString(R.string.free));
		}
		
		// Clears earlier rows so a recreated view does not list the roles twice.
		containerLayout.removeAllViews();
		// A section title is added only when the list has roles; this one keeps the title text
		// from its layout.
		if(mctRoles.size() > 0)
		{
			View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roles_title, null);
			containerLayout.addView(rootView);
		}
		
		for(int i = 0; i < mctRoles.size() ; i ++)
		{
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roles_content, null);
			((TextView)itemView.findViewById(R.id.tv_title)).setText(mctRoles.get(i).getRole_name());
			ImageView imgCheck = (ImageView) itemView.findViewById(R.id.img_checkbox);
			// The tag is the index the row listener uses to find this role in mctRoles.
			itemView.setTag(i);
			
			// without a version id every role starts checked
			if(TextUtils.isEmpty(appItem.getSap_ver_id()))
			{
				// This also writes "1" into the model, so submitOrder sends the role unless the
				// user unchecks it.
				mctRoles.get(i).setChecked("1");
				imgCheck.setSelected(true);
			}else {
				// With a version id the box shows the role's stored flag.
				imgCheck.setSelected("1".equals(mctRoles.get(i).getChecked()));
			}
			
			itemView.findViewById(R.id.contentParent).setOnClickListener(new SysRoleCheckListener(this));
			containerLayout.addView(itemView);
		}
		// Custom roles get their own titled section, and their row tags index into customRoles.
		if(customRoles.size() > 0)
		{
			View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roles_title, null);
			((TextView)rootView.findViewById(R.id.tv_title)).setText("自定义角色");
			containerLayout.addView(rootView);
		}
		for(int i = 0; i < customRoles.size() ; i ++)
		{
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roles_content, null);
			((TextView)itemView.findViewById(R.id.tv_title)).setText(customRoles.get(i).getRole_name());
			ImageView imgCheck = (ImageView) itemView.findViewById(R.id.img_checkbox);
			itemView.setTag(i);
			if(TextUtils.isEmpty(appItem.getSap_ver_id()))
			{
				customRoles.get(i).setChecked("1");
				imgCheck.setSelected(true);
			}else {
				imgCheck.setSelected("1".equals(customRoles.get(i).getChecked()));
			}
			
			itemView.findViewById(R.id.contentParent).setOnClickListener(new CustomRoleCheckListener(this));
			containerLayout.addView(itemView);
		}
		
		// Tapping the permission header expands or collapses the role rows.
		permissionLayout.setOnClickListener(new PermissionToggleListener(this));
	}
	
	/**
	 * role_mct_no "0" goes to mctRoles; every other value, null included, goes to customRoles. It
	 * clears both lists first, so it can run again when the view is recreated.
	 */
	private void splitRoles()
	{
		mctRoles.clear();
		customRoles.clear();
		for(RolesModel role : roles)
		{
			if("0".equals(role.getRole_mct_no()))
			{
				mctRoles.add(role);
			}else {
				customRoles.add(role);
			}
		}
	}
	
	/**
	 * Sets up the title bar only when a titleInterface is present; its right button pops back to
	 * the previous fragment.
	 */
	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.app_buy));
			titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
			titleInterface.setLeftVisible(true);
			titleInterface.setLeftButton("", null);
			titleInterface.setRightVisible(true);
			titleInterface.setRightClickListener(new NavigateBackListener(this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_free_app2, null);
		return mView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the back stack has an entry to pop; in every other case the
		// base class decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断当前的Fragment的缓存栈中是否有Fragment
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The order matters: arguments and helpers are set first, splitRoles fills the role lists, and
	 * only then does initViews read them. requestCallback routes replies to tryAppResponseHandler.
	 */
	@Override
	public void onViewCreated(View mView, Bundle savedInstanceState) {
		appItem = getArguments().getParcelable("data");
		roles = getArguments().getParcelableArrayList("roles");
		imageLoader = ImageLoader2.getInstance(getActivity());
		priceFormat = new DecimalFormat("0.00");
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		requestCallback = new NetDownloadNotifier(getActivity(), "TryAppFragmengt", tryAppResponseHandler);
		splitRoles();
		initViews(mView);
	}
	/**
	 * Created along with the fragment, so it exists before onViewCreated hands it to
	 * requestCallback; package-private so the handler can pass it to its dialogs.
	 */
	Handler tryAppResponseHandler = new TryAppResponseHandler(this);
}
