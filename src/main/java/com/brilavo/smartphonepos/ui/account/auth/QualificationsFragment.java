/*
 * Collects a merchant's qualification pictures and sends them, with registration details saved in
 * PrefsStore, to the server. Each picture slot has a button, a progress bar, a local path field
 * and an uploaded-value field, and a request code from 10001 to 10015 identifies the slot. A tap
 * opens SubmitPicActivity, onActivityResult stores and previews the returned path, and PicReceiver
 * takes a local broadcast with the same code to record the returned data string or mark the slot
 * as failed. Both kinds of value are written to PrefsStore, so onViewCreated can restore them and
 * loadSavedPictures can redraw slots. submitQualifications and submitBankInfo encrypt and sign
 * their form and hand it to TaskManager with requestHelper, which onViewCreated creates along with
 * the progress dialog.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageLoader;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for all fifteen picture buttons; onClick dispatches on the view id.
 */
public class QualificationsFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView noticeView;
	private ImageButton businessLicenseButton; // 营业执照或工商注册号
	private ImageButton idFrontButton; // 法人身份证（正面）
	private ImageButton idBackButton; // 法人身份证（反面）
	private ImageButton innerEnvironmentButton; // 内景照
	private ImageButton outerEnvironmentButton; // 外景照
	private ImageButton cashierBoxButton; // 收银台照
	private ImageButton taxCertificateButton; // 税务登记证
	private ImageButton organizationCertificateButton; // 组织机构代码证
	private ImageButton logoButton; // logo图片
	private ImageButton industryLicenseButton; // 行业许可证
	private ImageButton licencePic2Button;
	private ImageButton otherPic1Button; // 其他证明文件1
	private ImageButton otherPic2Button; // 其他证明文件2
	private ImageButton otherPic3Button;
	private ImageButton otherPic4Button;
	/**
	 * Created in onViewCreated with requestHandler; both submit methods pass it to
	 * TaskManager.submit, and getRequestKey reads the pending task's timestamp from it.
	 */
	private NetDownloadNotifier requestHelper;
	
	/**
	 * Built in onViewCreated with the same tag and requestHandler as requestHelper.
	 */
	private NetPingNotifier uploader;
	
	/**
	 * Null until onViewCreated runs; showProgress and dismissProgress both check for null, so
	 * calling them earlier does nothing.
	 */
	private LoadingDialog2 progressDialog;
	private ProgressBar businessLicenseProgress; // 营业执照或工商注册号
	private ProgressBar idFrontProgress; // 法人身份证（正面）
	private ProgressBar idBackProgress; // 法人身份证（反面）
	private ProgressBar innerEnvironmentProgress; // 内景照
	private ProgressBar outerEnvironmentProgress; // 外景照
	private ProgressBar cashierBoxProgress; // 收银台照
	private ProgressBar taxCertificateProgress; // 税务登记证
	private ProgressBar organizationCertificateProgress; // 组织机构代码证
	private ProgressBar logoProgress; // logo图片
	private ProgressBar industryLicenseProgress; // 行业许可证
	private ProgressBar licencePic2Progress;
	private ProgressBar otherPic1Progress; // 其他证明文件1
	private ProgressBar otherPic2Progress; // 其他证明文件2
	private ProgressBar otherPic3Progress;
	private ProgressBar otherPic4Progress;
	/**
	 * Initialised to an empty string, unlike the other picture fields, but onViewCreated
	 * overwrites it from PrefsStore along with the others.
	 */
	private String otherPic4 = "";
	private String otherPic4Path = "";
	/**
	 * Uploaded values taken from the data extra of a successful upload broadcast, and sent as the
	 * picture fields of submitQualifications. Each is mirrored in PrefsStore under keys such as
	 * bl_pic, shop_pic1 or other_pic4.
	 */
	String blPic;
	String bossPositivePic;
	String bossBackPic;
	String shopPic3;
	String shopPic1;
	String shopPic2;
	private String trcPic;
	private String occPic;
	private String logoPic;
	private String licencePic;
	String licencePic2;
	private String otherPic1;
	private String otherPic2;
	private String otherPic3;
	/**
	 * Local file paths returned by SubmitPicActivity, mirrored in PrefsStore under keys such as
	 * bl_pic_path or other_path1. They are used to draw thumbnails and are passed back as the pic
	 * extra when a slot is opened again.
	 */
	private String blPicPath;
	private String bossPositivePicPath;
	private String bossBackPicPath;
	private String shopPic3Path;
	private String shopPic1Path;
	private String shopPic2Path;
	private String trcPicPath;
	private String occPicPath;
	private String logoPicPath;
	private String licencePicPath;
	private String licencePic2Path;
	private String otherPic1Path;
	private String otherPic2Path;
	private String otherPic3Path;
	/**
	 * Sent as check_card "1" when true and "2" when false, but only when haveCard is stored as
	 * true.
	 */
	boolean checkCard = true;

	/**
	 * Tags the view with 1 and asks the ImageLoader instance for the bitmap at path, passing the
	 * rotation that ScreenUtil reports for that file. A non-null bitmap that is not recycled fills
	 * the button with centre-crop. Otherwise the more_pic drawable is shown with fit-centre, so a
	 * missing or unreadable file still leaves a usable button.
	 */
	private void loadPicture(ImageView view, String path) {

		view.setTag(1);
		Bitmap bmp = ImageLoader.getInstance(2, ImageLoader.TaskOrder.FIFO).loadImage(
				path, view, ScreenUtil.getRotationDegree(path),
				1, true);

		if (bmp != null && !bmp.isRecycled()) {
			view.setImageBitmap(bmp);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageResource(R.drawable.more_pic);
		}
	}

	/**
	 * Shows the dialog first and only then sets its message; a null msg keeps whatever message the
	 * dialog already has.
	 */
	private void showProgress(String msg) {
		if (progressDialog != null) {
			progressDialog.show();
			if (msg != null) {
				progressDialog.setMessage(msg);
			}
		}
	}

	/**
	 * Dismisses only when the dialog exists and is showing, so it can be called at any point after
	 * a request without extra checks.
	 */
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 0 means no request has been started; both submit methods set it to 1 before they build their
	 * request.
	 */
	int requestState;
	private final int type = 1;

	/**
	 * Maps a request state to the TaskManager key of its task. State 1 gives the timestamp held by
	 * requestHelper, and any other state gives 0.
	 */
	private long getRequestKey(int requestState) {
		if (requestState == 1)
			return requestHelper.getTimestamp();
		return 0;
	}

	/**
	 * Removes the pending submit task from TaskManager by its timestamp key. While requestState is
	 * still 0 nothing has been submitted, and the call does nothing. The method is synchronized on
	 * the fragment instance.
	 */
	final synchronized void cancelRequest() {
		if (requestState != 0) {
			long key = getRequestKey(requestState);
			TaskManager.getInstance().removeByTimestamp(key);
		}
	}

	/**
	 * Redraws a slot only when both its local path and its uploaded value are non-empty. A picture
	 * that was chosen but never confirmed by an upload broadcast, or one whose saved path was
	 * cleared after a failed upload, leaves its button untouched.
	 */
	private void loadSavedPictures() {
		if (!TextUtils.isEmpty(blPicPath) && !TextUtils.isEmpty(blPic)) {
			loadPicture(businessLicenseButton, blPicPath);
		}
		if (!TextUtils.isEmpty(bossPositivePicPath)
				&& !TextUtils.isEmpty(bossPositivePic)) {
			loadPicture(idFrontButton, bossPositivePicPath);
		}
		if (!TextUtils.isEmpty(bossBackPicPath)
				&& !TextUtils.isEmpty(bossBackPic)) {
			loadPicture(idBackButton, bossBackPicPath);
		}
		if (!TextUtils.isEmpty(shopPic3Path) && !TextUtils.isEmpty(shopPic3)) {
			loadPicture(innerEnvironmentButton, shopPic3Path);
		}
		if (!TextUtils.isEmpty(shopPic1Path) && !TextUtils.isEmpty(shopPic1)) {
			loadPicture(outerEnvironmentButton, shopPic1Path);
		}
		if (!TextUtils.isEmpty(shopPic2Path) && !TextUtils.isEmpty(shopPic2)) {
			loadPicture(cashierBoxButton, shopPic2Path);
		}
		if (!TextUtils.isEmpty(trcPicPath) && !TextUtils.isEmpty(trcPic)) {
			loadPicture(taxCertificateButton, trcPicPath);
		}
		if (!TextUtils.isEmpty(occPicPath) && !TextUtils.isEmpty(occPic)) {
			loadPicture(organizationCertificateButton, occPicPath);
		}
		if (!TextUtils.isEmpty(logoPicPath) && !TextUtils.isEmpty(logoPic)) {
			loadPicture(logoButton, logoPicPath);
		}
		if (!TextUtils.isEmpty(licencePicPath) && !TextUtils.isEmpty(licencePic)) {
			loadPicture(industryLicenseButton, licencePicPath);
		}
		if (!TextUtils.isEmpty(licencePic2Path) && !TextUtils.isEmpty(licencePic2)) {
			loadPicture(licencePic2Button, licencePic2Path);
		}
		if (!TextUtils.isEmpty(otherPic1Path) && !TextUtils.isEmpty(otherPic1)) {
			loadPicture(otherPic1Button, otherPic1Path);
		}
		if (!TextUtils.isEmpty(otherPic2Path) && !TextUtils.isEmpty(otherPic2)) {
			loadPicture(otherPic2Button, otherPic2Path);
		}
		if (!TextUtils.isEmpty(otherPic3Path) && !TextUtils.isEmpty(otherPic3)) {
			loadPicture(otherPic3Button, otherPic3Path);
		}
		if (!TextUtils.isEmpty(otherPic4Path) && !TextUtils.isEmpty(otherPic4)) {
			loadPicture(otherPic4Button, otherPic4Path);
		}
	}

	// receives the callbacks of the upload and submit requests
	Handler requestHandler = new QualificationsHandler(this);

	/**
	 * Sends the stored bank account to /register/bank_info, using the same envelope as
	 * submitQualifications. Only account fields are encoded. When account_boss is 2, the holder's
	 * ID type, ID number and the licencePic2 field are added.
	 */
	protected void submitBankInfo() {
		showProgress(getString(R.string.submiting));
		requestState = 1;
		List<NameValuePair> params = ParamListFactory.create();
		try {
			Map<String, String> tokenParams = new HashMap<String, String>();
			tokenParams.put("token",
					PrefsStore.getString(getActivity(), "token", ""));
			// Only the token is encoded here. Its string is placed in front of the encoded data
			// parameter when the MD5 digest for sign is computed. The token itself is not added to
			// params; it travels in the URL query.
			String rawStr = ParamEncoder.encode(tokenParams);

			Map<String, String> plainParams = new HashMap<String, String>();
			plainParams.put("account_name", PrefsStore.getString(getActivity(),
					"account_name", ""));
			// Spaces are stripped from the account number, so "1234 5678 90" is sent as
			// "1234567890".
			plainParams.put("account_no", PrefsStore.getString(getActivity(),
					"account_no", "").replace(" ", ""));
			plainParams.put("bank_name",
					PrefsStore.getString(getActivity(), "bank_name", ""));
			plainParams.put("bank_no",
					PrefsStore.getString(getActivity(), "bank_no", ""));
			plainParams.put("account_type",
					PrefsStore.getInt(getActivity(), "account_type", 1) + "");
			int boss = PrefsStore.getInt(getActivity(), "account_boss", 1);
			plainParams.put("account_boss", boss + "");
			if (boss == 2) {
				// Only the first character of the ID type is kept, so the default "1居民身份证" gives
				// "1". An empty stored value makes substring throw, and the catch block below
				// reports that as a network error.
				plainParams.put(
						"account_id_type",
						PrefsStore
								.getString(getActivity(), "account_id_type",
										"1居民身份证").substring(0, 1));
				plainParams.put(
						"account_id_no",
						PrefsStore
								.getString(getActivity(), "account_id_no", ""));
				plainParams.put("licence_pic2" , licencePic2);
			}

			// The encoded fields are encrypted with the stored aes_key, and the ciphertext is
			// added as the data form field.
			String paramStr = ParamEncoder.encode(plainParams);
			String data = Crypto.aesEncrypt(paramStr, PrefsStore.getString(
					getActivity(), "aes_key", ""));
			params.add(new BasicNameValuePair("data", data));
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("data", data);
			String strToSign = ParamEncoder.encode(map);

			// Builds the signature from the MD5 of the encoded token string followed by the
			// encoded single-entry data map. That digest is RSA-encrypted with merchant_public_key
			// and hex-encoded into the sign field.
			String md5Str = Crypto.md5(rawStr + strToSign);
			byte[] signature = Crypto.rsaEncrypt(md5Str.getBytes(),
					PrefsStore.getString(getActivity(), "merchant_public_key",
							""));
			
			String sign = Crypto.toHex(signature);
			params.add(new BasicNameValuePair("sign", sign));

			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
			// The stored token is appended to the query string as it is, without URL encoding.
			String url = AppData.serverUrl + "/register/bank_info?token="
					+ PrefsStore.getString(getActivity(), "token", "");
			// requestHelper is passed as the task's notifier, and its timestamp is the key that
			// cancelRequest uses to remove this task.
			TaskManager.getInstance().submit(getActivity(), url, 0,
					requestHelper, factory);
		} catch (Exception e) {
			// Any failure while reading, encoding, encrypting or signing lands here. It is
			// reported through ErrorHelper with the inherited handler, and no request is
			// submitted.
			e.printStackTrace();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}

	}

	/**
	 * Builds the full qualification form for /register/mctca2. It includes merchant, shop and
	 * owner fields from PrefsStore, the settlement account block, the owner's region and ID-type
	 * codes, the licence and ID validity dates, and the uploaded picture values held in this
	 * fragment's fields. Encryption, signing and submission follow the same steps as
	 * submitBankInfo.
	 */
	final void submitQualifications() {
		showProgress(getString(R.string.submiting));
		requestState = 1;
		List<NameValuePair> params = ParamListFactory.create();
		try {
			Map<String, String> tokenParams = new HashMap<String, String>();
			tokenParams.put("token",
					PrefsStore.getString(getActivity(), "token", ""));
			String rawStr = ParamEncoder.encode(tokenParams);
			Map<String, String> plainParams = new HashMap<String, String>();
			plainParams.put("mct_name", PrefsStore.getString(getActivity(),
					"mct_name_re", ""));
			plainParams.put("bl_no",
					PrefsStore.getString(getActivity(), "bl_no", ""));
			plainParams.put("shop_name",
					PrefsStore.getString(getActivity(), "shop_name", ""));
			plainParams.put("clsid",
					PrefsStore.getString(getActivity(), "clsid", ""));
			plainParams.put("cityid",
					PrefsStore.getString(getActivity(), "cityid", ""));
			plainParams.put("address",
					PrefsStore.getString(getActivity(), "address", ""));
			plainParams.put("shop_tel",
					PrefsStore.getString(getActivity(), "shop_tel", ""));
			plainParams.put("shop_name",
					PrefsStore.getString(getActivity(), "shop_name", ""));
			plainParams.put("bl_type",
					PrefsStore.getString(getActivity(), "bl_type", ""));
			plainParams.put("boss_name",
					PrefsStore.getString(getActivity(), "boss_name", ""));
			plainParams.put("boss_id_no",
					PrefsStore.getString(getActivity(), "boss_id_no", ""));
			// contact is filled from boss_name and boss_tel from contact_tel, so the owner and the
			// contact share one name and one phone number.
			plainParams.put("contact",
					PrefsStore.getString(getActivity(), "boss_name", ""));
			plainParams.put("contact_tel",
					PrefsStore.getString(getActivity(), "contact_tel", ""));
			plainParams.put("boss_tel",
					PrefsStore.getString(getActivity(), "contact_tel", ""));

			// The account block depends on haveCard, which defaults to false here. When it is
			// true, the stored account is sent with check_card taken from checkCard. When it is
			// false, fixed values are sent.
			if (PrefsStore.getBoolean(getActivity(), "haveCard", false)) {
				plainParams.put("check_card", checkCard ? "1" : "2");
				plainParams.put("account_name", PrefsStore.getString(
						getActivity(), "account_name", "DKH"));
				// With nothing stored, the default "16888 8888 8" loses its spaces and is sent as
				// "1688888888".
				plainParams
						.put("account_no",
								PrefsStore
										.getString(getActivity(),
												"account_no", "16888 8888 8")
										.replace(" ", ""));
				plainParams.put("bank_name",
						PrefsStore.getString(getActivity(), "bank_name", "DKH"));
				plainParams.put(
						"account_type",
						PrefsStore
								.getInt(getActivity(), "account_type", 1) + "");
				plainParams.put("bank_no",
						PrefsStore.getString(getActivity(), "bank_no","1688888888"));
				
				int ACCOUNT_BOSS = PrefsStore.getInt(getActivity(),
						"account_boss", 1);
				if (PrefsStore.getBoolean(getActivity(), "haveCard", true)) {
					// Only this branch adds account_boss. For value 2 it also adds the holder's ID
					// fields, and it reads licence_pic2 from PrefsStore rather than from the
					// licencePic2 field. The fixed-value branch sends none of these.
					plainParams.put("account_boss", ACCOUNT_BOSS + "");
					if (ACCOUNT_BOSS == 2) {
						plainParams.put(
								"account_id_type",
								PrefsStore
										.getString(getActivity(),
												"account_id_type", "1居民身份证")
										.substring(0, 1));
						plainParams
								.put("account_id_no", PrefsStore.getString(
										getActivity(), "account_id_no", ""));
						plainParams
								.put("licence_pic2", PrefsStore.getString(
										getActivity(), "licence_pic2", ""));
					}
				}
			} else {
				// Without a stored card, check_card is "2" whatever checkCard holds, and the
				// account fields get constant values. Only account_type still comes from
				// PrefsStore.
				plainParams.put("check_card", "2");
				plainParams.put("account_name", "DKH");
				plainParams.put("account_no", "1688888888");
				plainParams.put("bank_name", "DKH");
				plainParams.put("account_type",
						PrefsStore.getInt(getActivity(), "account_type", 1) + "");
				plainParams.put("bank_no", "1688888888");
				
			}
			
			plainParams.put("boss_sex",
					PrefsStore.getInt(getActivity(), "boss_sex", 1) + "");
			// Maps the stored region name to a three-letter code: the default "中国大陆" gives "CHN"
			// and "中国香港" gives "HKG". A name outside the four listed is sent as an empty
			// boss_id_country.
			String countryName = PrefsStore.getString(getActivity(), "boss_id_country", "中国大陆");
			String countryValue = "";
			if(countryName.equals("中国大陆")){
				countryValue = "CHN";
			}else if(countryName.equals("中国香港")){
				countryValue = "HKG";
			}else if(countryName.equals("中国澳门")){
				countryValue = "MAC";
			}else if(countryName.equals("中国台湾")){
				countryValue = "CTN";
			}
			plainParams
					.put("boss_id_country",
							countryValue);

			// An empty boss_id_type is sent as "1"; otherwise only its first character is sent.
			// The empty check is what keeps substring from throwing on a missing value.
			String IDType = TextUtils.isEmpty(PrefsStore.getString(getActivity(),
					"boss_id_type", "")) ? "1" : PrefsStore.getString(getActivity(), "boss_id_type", "").substring(0, 1);
			
			plainParams
			.put("boss_id_type",
					IDType);
			
			plainParams.put("boss_email",
					PrefsStore.getString(getActivity(), "boss_email", ""));

			// Picture values come from fields set by PicReceiver or restored in onViewCreated, so
			// a slot that was never uploaded is sent as an empty string.
			plainParams.put("bl_pic", blPic);
			plainParams.put("boss_positive", bossPositivePic);
			plainParams.put("boss_back", bossBackPic);
			plainParams.put("trc_pic", trcPic);
			plainParams.put("occ_pic", occPic);
			plainParams.put("licence_pic", licencePic);
			plainParams.put("logo", logoPic);
			plainParams.put("shop_pic1", shopPic1);
			plainParams.put("shop_pic2", shopPic2);
			plainParams.put("shop_pic3", shopPic3);
			plainParams.put("bl_sdate",
					PrefsStore.getString(getActivity(), "bl_sdate", ""));
			plainParams.put("bl_edate",
					PrefsStore.getString(getActivity(), "bl_edate", ""));
			plainParams.put("boss_sdate",
					PrefsStore.getString(getActivity(), "boss_sdate", ""));
			plainParams.put("boss_edate",
					PrefsStore.getString(getActivity(), "boss_edate", ""));
			plainParams.put("other_pic1", otherPic1);
			plainParams.put("other_pic2", otherPic2);
			plainParams.put("other_pic3", otherPic3);
			plainParams.put("other_pic4", otherPic4);
			// From here on, the form is encrypted, signed and submitted exactly as in
			// submitBankInfo; only the endpoint differs.
			String paramStr = ParamEncoder.encode(plainParams);
			String data = Crypto.aesEncrypt(paramStr, PrefsStore.getString(
					getActivity(), "aes_key", ""));
			params.add(new BasicNameValuePair("data", data));

			Map<String, String> map = new HashMap<String, String>();
			map.put("data", data);
			String strToSign = ParamEncoder.encode(map);

			String md5Str = Crypto.md5(rawStr + strToSign);
			byte[] signature = Crypto.rsaEncrypt(md5Str.getBytes(),
					PrefsStore.getString(getActivity(), "merchant_public_key",
							""));

			String sign = Crypto.toHex(signature);
			params.add(new BasicNameValuePair("sign", sign));

			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(
					params);
			String url = AppData.serverUrl + "/register/mctca2?token="
					+ PrefsStore.getString(getActivity(), "token", "");
			TaskManager.getInstance().submit(getActivity(), url, 0,
					requestHelper, factory);

		} catch (Exception e) {
			e.printStackTrace();
			ErrorHelper.showNetworkError(getActivity(), e, handler);
		}
	}

	/**
	 * Sets the title bar for this step. The title is settlement_info when the complement argument
	 * is true, and the auth title with "4/5" otherwise. The right button gets a
	 * QualificationsSubmitListener, and setRightClickListener then gets a
	 * QualificationsBackListener. Nothing happens when titleInterface is null.
	 */
	@Override
	public void refreshData() {
		if (titleInterface != null) {
			if (getArguments().getBoolean("complement"))
				titleInterface.setTitle(getString(R.string.settlement_info));
			else
				titleInterface.setTitle(getString(R.string.auth) + " 4/5");
			titleInterface.setRightButton(getString(R.string.xyb),
					new QualificationsSubmitListener(this));
			titleInterface.setRightClickListener(new QualificationsBackListener(this));
		}
	}

	/**
	 * Handles the result of SubmitPicActivity for codes 10001 to 10015. It stores the picPath
	 * extra in the slot's path field and in PrefsStore, draws the preview, and shows the slot's
	 * progress bar until PicReceiver hides it. Results other than RESULT_OK are ignored, so a
	 * cancelled pick keeps the earlier path and picture.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// The uploaded value, here blPic, is not changed; it changes only when the upload
			// broadcast for this code arrives.
			case 10001:
				blPicPath = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "bl_pic_path",
						data.getStringExtra("picPath"));
				loadPicture(businessLicenseButton,
						data.getStringExtra("picPath"));
				businessLicenseProgress.setVisibility(View.VISIBLE);
				break;
			case 10002:
				bossPositivePicPath = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "boss_positive_path",
						data.getStringExtra("picPath"));
				loadPicture(idFrontButton, data.getStringExtra("picPath"));
				idFrontProgress.setVisibility(View.VISIBLE);
				break;
			case 10003:
				bossBackPicPath = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "boss_back_path",
						data.getStringExtra("picPath"));
				loadPicture(idBackButton, data.getStringExtra("picPath"));
				idBackProgress.setVisibility(View.VISIBLE);
				break;
			case 10004:
				shopPic3Path = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "shop_pic3_path",
						data.getStringExtra("picPath"));
				loadPicture(innerEnvironmentButton,
						data.getStringExtra("picPath"));
				innerEnvironmentProgress.setVisibility(View.VISIBLE);
				break;
			case 10005:
				shopPic1Path = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "shop_pic1_path",
						data.getStringExtra("picPath"));
				loadPicture(outerEnvironmentButton,
						data.getStringExtra("picPath"));
				outerEnvironmentProgress.setVisibility(View.VISIBLE);
				break;
			case 10006:
				shopPic2Path = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "shop_pic2_path",
						data.getStringExtra("picPath"));
				loadPicture(cashierBoxButton, data.getStringExtra("picPath"));
				cashierBoxProgress.setVisibility(View.VISIBLE);
				break;
			case 10007:
				trcPicPath = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "trc_pic_path",
						data.getStringExtra("picPath"));
				loadPicture(taxCertificateButton,
						data.getStringExtra("picPath"));
				taxCertificateProgress.setVisibility(View.VISIBLE);
				break;
			case 10008:
				occPicPath = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "occ_pic_path",
						data.getStringExtra("picPath"));
				loadPicture(organizationCertificateButton,
						data.getStringExtra("picPath"));
				organizationCertificateProgress.setVisibility(View.VISIBLE);
				break;
			case 10009:
				logoPicPath = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "logo_path",
						data.getStringExtra("picPath"));
				loadPicture(logoButton, data.getStringExtra("picPath"));
				logoProgress.setVisibility(View.VISIBLE);
				break;
			case 10010:
				licencePicPath = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "licence_pic_path",
						data.getStringExtra("picPath"));
				loadPicture(industryLicenseButton,
						data.getStringExtra("picPath"));
				industryLicenseProgress.setVisibility(View.VISIBLE);
				break;
				
			case 10011:
				licencePic2Path = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "licence_pic2_path",
						data.getStringExtra("picPath"));
				loadPicture(licencePic2Button,
						data.getStringExtra("picPath"));
				licencePic2Progress.setVisibility(View.VISIBLE);
				break;
			case 10012:
				otherPic1Path = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "other_path1",
						data.getStringExtra("picPath"));
				loadPicture(otherPic1Button, data.getStringExtra("picPath"));
				otherPic1Progress.setVisibility(View.VISIBLE);
				break;
			case 10013:
				otherPic2Path = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "other_path2",
						data.getStringExtra("picPath"));
				loadPicture(otherPic2Button, data.getStringExtra("picPath"));
				otherPic2Progress.setVisibility(View.VISIBLE);
				break;
			case 10014:
				otherPic3Path = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "other_path3",
						data.getStringExtra("picPath"));
				loadPicture(otherPic3Button, data.getStringExtra("picPath"));
				otherPic3Progress.setVisibility(View.VISIBLE);
				break;
			case 10015:
				otherPic4Path = data.getStringExtra("picPath");
				PrefsStore.putString(getActivity(), "other_path4",
						data.getStringExtra("picPath"));
				loadPicture(otherPic4Button, data.getStringExtra("picPath"));
				otherPic4Progress.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens SubmitPicActivity for the tapped slot, using one number as both the type extra and the
	 * request code; onActivityResult and PicReceiver switch on the same numbers. 10001 is the
	 * business licence, 10002 and 10003 the ID front and back, 10004 to 10006 the inner, outer and
	 * cashier photos, 10007 tax, 10008 organization, 10009 logo, 10010 industry licence, 10011
	 * licence_pic2, and 10012 to 10015 the other pictures 1 to 4.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), SubmitPicActivity.class);
		switch (v.getId()) {
		case R.id.business_license: // 营业执照或工商注册号
			intent.putExtra("type", 10001);
			// The pic extra carries the slot's current local path, which is an empty string when
			// nothing has been chosen yet.
			intent.putExtra("pic", blPicPath);
			// supplyment is false for every slot in this fragment.
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10001);
			break;
		case R.id.id_front: // 法人身份证（正面）
			intent.putExtra("type", 10002);
			intent.putExtra("pic", bossPositivePicPath);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10002);
			break;
		case R.id.id_back: // 法人身份证（反面）
			intent.putExtra("type", 10003);
			intent.putExtra("pic", bossBackPicPath);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10003);
			break;
		case R.id.inner_environment: // 内景照
			intent.putExtra("type", 10004);
			intent.putExtra("pic", shopPic3Path);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10004);
			break;
		case R.id.outer_environment: // 外景照
			intent.putExtra("type", 10005);
			intent.putExtra("pic", shopPic1Path);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10005);
			break;
		case R.id.cashier_box: // 收银台照
			intent.putExtra("type", 10006);
			intent.putExtra("pic", shopPic2Path);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10006);
			break;
		case R.id.tax_certificate: // 税务登记证
			intent.putExtra("type", 10007);
			intent.putExtra("pic", trcPicPath);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10007);
			break;
		case R.id.organization_certificate: // 组织机构代码证
			intent.putExtra("type", 10008);
			intent.putExtra("pic", occPicPath);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10008);
			break;
		case R.id.logo: // logo图片
			intent.putExtra("type", 10009);
			intent.putExtra("pic", logoPicPath);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10009);
			break;
		case R.id.industry_license: // 行业许可证
			intent.putExtra("type", 10010);
			intent.putExtra("pic", licencePicPath);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10010);
			break;
			
		case R.id.licence_pic2: 
			intent.putExtra("type", 10011);
			intent.putExtra("pic", licencePic2Path);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10011);
			break;
		case R.id.other_pic1: // 其他证明文件1
			intent.putExtra("type", 10012);
			intent.putExtra("pic", otherPic1Path);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10012);
			break;
		case R.id.other_pic2: // 其他证明文件2
			intent.putExtra("type", 10013);
			intent.putExtra("pic", otherPic2Path);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10013);
			break;
		case R.id.other_pic3: // 其他证明文件3
			intent.putExtra("type", 10014);
			intent.putExtra("pic", otherPic3Path);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10014);
			break;
		case R.id.other_pic4: // 其他证明文件4
			intent.putExtra("type", 10015);
			intent.putExtra("pic", otherPic4Path);
			intent.putExtra("supplyment", false);
			startActivityForResult(intent, 10015);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflates without a parent, so the root's layout parameters from the XML are not resolved
		// against container. All view lookups happen in onViewCreated.
		View view = inflater.inflate(R.layout.fragment_qualification, null,
				false);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the base teardown, so no upload broadcast reaches PicReceiver once
		// its buttons and progress bars belong to a destroyed view.
		if (broadcastManager != null && picReceiver != null) {
			broadcastManager.unregisterReceiver(picReceiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the default ImageLoader's cache when the fragment is destroyed, then requests a
		// garbage collection.
		ImageLoader.getDefaultInstance().clearCache();
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// Binds the views first, then restores paths and values from PrefsStore, then redraws
		// saved pictures. Only after that are requestHelper, the progress dialog, the click
		// listeners and the broadcast receiver created, and super.onViewCreated runs last.
		noticeView = ((TextView) v.findViewById(R.id.notice));

		// When AppData.hideNotice is set the notice is hidden; otherwise it keeps the visibility
		// from the layout.
		if (AppData.hideNotice)
			noticeView.setVisibility(View.GONE);
		uploader = new NetPingNotifier(getActivity(),
				"QualificationsFragment", requestHandler);
		businessLicenseButton = (ImageButton) v
				.findViewById(R.id.business_license);
		idFrontButton = (ImageButton) v.findViewById(R.id.id_front);
		idBackButton = (ImageButton) v.findViewById(R.id.id_back);
		innerEnvironmentButton = (ImageButton) v
				.findViewById(R.id.inner_environment);
		outerEnvironmentButton = (ImageButton) v
				.findViewById(R.id.outer_environment);
		cashierBoxButton = (ImageButton) v.findViewById(R.id.cashier_box);
		taxCertificateButton = (ImageButton) v
				.findViewById(R.id.tax_certificate);
		organizationCertificateButton = (ImageButton) v
				.findViewById(R.id.organization_certificate);
		logoButton = (ImageButton) v.findViewById(R.id.logo);
		industryLicenseButton = (ImageButton) v
				.findViewById(R.id.industry_license);
		licencePic2Button = (ImageButton) v.findViewById(R.id.licence_pic2);
		otherPic1Button = (ImageButton) v.findViewById(R.id.other_pic1);
		otherPic2Button = (ImageButton) v.findViewById(R.id.other_pic2);
		otherPic3Button = (ImageButton) v.findViewById(R.id.other_pic3);
		otherPic4Button = (ImageButton) v.findViewById(R.id.other_pic4);
		businessLicenseProgress = (ProgressBar) v
				.findViewById(R.id.business_license_progress);
		idFrontProgress = (ProgressBar) v.findViewById(R.id.id_front_progress);
		idBackProgress = (ProgressBar) v.findViewById(R.id.id_back_progress);
		innerEnvironmentProgress = (ProgressBar) v
				.findViewById(R.id.inner_environment_progress);
		outerEnvironmentProgress = (ProgressBar) v
				.findViewById(R.id.outer_environment_progress);
		cashierBoxProgress = (ProgressBar) v
				.findViewById(R.id.cashier_box_progress);
		taxCertificateProgress = (ProgressBar) v
				.findViewById(R.id.tax_certificate_progress);
		organizationCertificateProgress = (ProgressBar) v
				.findViewById(R.id.organization_certificate_progress);
		logoProgress = (ProgressBar) v.findViewById(R.id.logo_progress);
		industryLicenseProgress = (ProgressBar) v
				.findViewById(R.id.industry_license_progress);
		licencePic2Progress = (ProgressBar) v
				.findViewById(R.id.licence_pic2_progress);
		otherPic1Progress = (ProgressBar) v
				.findViewById(R.id.other_pic1_progress);
		otherPic2Progress = (ProgressBar) v
				.findViewById(R.id.other_pic2_progress);
		otherPic3Progress = (ProgressBar) v
				.findViewById(R.id.other_pic3_progress);
		otherPic4Progress = (ProgressBar) v
				.findViewById(R.id.other_pic4_progress);

		// Local paths and uploaded values are restored from separate keys, each defaulting to an
		// empty string, which loadSavedPictures treats as nothing to draw.
		blPicPath = PrefsStore.getString(getActivity(), "bl_pic_path", "");
		bossPositivePicPath = PrefsStore.getString(getActivity(),
				"boss_positive_path", "");
		bossBackPicPath = PrefsStore.getString(getActivity(), "boss_back_path",
				"");
		shopPic3Path = PrefsStore.getString(getActivity(), "shop_pic3_path", "");
		shopPic1Path = PrefsStore.getString(getActivity(), "shop_pic1_path", "");
		shopPic2Path = PrefsStore.getString(getActivity(), "shop_pic2_path", "");
		trcPicPath = PrefsStore.getString(getActivity(), "trc_pic_path", "");
		occPicPath = PrefsStore.getString(getActivity(), "occ_pic_path", "");
		logoPicPath = PrefsStore.getString(getActivity(), "logo_path", "");
		licencePicPath = PrefsStore.getString(getActivity(), "licence_pic_path", "");
		licencePic2Path = PrefsStore.getString(getActivity(), "licence_pic2_path", "");
		otherPic1Path = PrefsStore.getString(getActivity(), "other_path1", "");
		otherPic2Path = PrefsStore.getString(getActivity(), "other_path2", "");
		otherPic3Path = PrefsStore.getString(getActivity(), "other_path3", "");
		otherPic4Path = PrefsStore.getString(getActivity(), "other_path4", "");
		blPic = PrefsStore.getString(getActivity(), "bl_pic", "");
		bossPositivePic = PrefsStore.getString(getActivity(), "boss_positive",
				"");
		bossBackPic = PrefsStore.getString(getActivity(), "boss_back", "");
		shopPic3 = PrefsStore.getString(getActivity(), "shop_pic3", "");
		shopPic1 = PrefsStore.getString(getActivity(), "shop_pic1", "");
		shopPic2 = PrefsStore.getString(getActivity(), "shop_pic2", "");
		trcPic = PrefsStore.getString(getActivity(), "trc_pic", "");
		occPic = PrefsStore.getString(getActivity(), "occ_pic", "");
		logoPic = PrefsStore.getString(getActivity(), "logo", "");
		licencePic  = PrefsStore.getString(getActivity(), "licence_pic", "");
		licencePic2  = PrefsStore.getString(getActivity(), "licence_pic2", "");
		otherPic1 = PrefsStore.getString(getActivity(), "other_pic1", "");
		otherPic2 = PrefsStore.getString(getActivity(), "other_pic2", "");
		otherPic3 = PrefsStore.getString(getActivity(), "other_pic3", "");
		otherPic4 = PrefsStore.getString(getActivity(), "other_pic4", "");

		// add_on is shown only when account_boss is 2 and haveCard is true, with 1 and true as the
		// defaults. With nothing stored, account_boss reads 1 and the section stays hidden.
		if (PrefsStore.getInt(getActivity(), "account_boss", 1) == 2 && PrefsStore.getBoolean(getActivity(), "haveCard", true)) {
			v.findViewById(R.id.add_on).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.add_on).setVisibility(View.GONE);
		}
		// Must come after every button and every path and value field is assigned, because it
		// reads all of them.
		loadSavedPictures();

		requestHelper = new NetDownloadNotifier(getActivity(),
				"QualificationsFragment", requestHandler);

		progressDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		// Cancelling the progress dialog is handed to QualificationsCancelListener.
		progressDialog.setOnCancelListener(new QualificationsCancelListener(this));

		// 根据营业执照类型做显示控制
		if ("2".equals(PrefsStore.getString(getActivity(), "bl_type", "1"))) {
			// all_in is visible only when bl_type is "2"; the default "1" and any other value hide
			// it.
			v.findViewById(R.id.all_in).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.all_in).setVisibility(View.GONE);
		}

		businessLicenseButton.setOnClickListener(this);
		idFrontButton.setOnClickListener(this);
		idBackButton.setOnClickListener(this);
		innerEnvironmentButton.setOnClickListener(this);
		outerEnvironmentButton.setOnClickListener(this);
		cashierBoxButton.setOnClickListener(this);
		taxCertificateButton.setOnClickListener(this);
		organizationCertificateButton.setOnClickListener(this);
		logoButton.setOnClickListener(this);
		industryLicenseButton.setOnClickListener(this);
		licencePic2Button.setOnClickListener(this);
		otherPic1Button.setOnClickListener(this);
		otherPic2Button.setOnClickListener(this);
		otherPic3Button.setOnClickListener(this);
		otherPic4Button.setOnClickListener(this);

		// Upload results arrive through this app-local broadcast action; the receiver is
		// unregistered in onDestroyView.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		picReceiver = new PicReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brilavo.smartphonepos.hzgdbank.picreceiver");
		broadcastManager.registerReceiver(picReceiver, filter);

		super.onViewCreated(v, savedInstanceState);
	}

	/**
	 * Kept in fields so that onDestroyView can unregister the same receiver instance it
	 * registered.
	 */
	PicReceiver picReceiver;
	LocalBroadcastManager broadcastManager;

	/**
	 * Applies one upload result per broadcast to the slot named by its type extra. On success it
	 * stores the data extra as that slot's uploaded value, in the field and in PrefsStore. On
	 * failure it shows the failed drawable and clears the saved local path. In both cases it hides
	 * the slot's progress bar.
	 */
	public class PicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			ProgressBar pb;
			// A non-zero errorcode takes the failure branch; a broadcast with no errorcode reads
			// as 0 and is treated as success.
			if (intent == null || intent.getIntExtra("errorcode", 0) != 0) {
				// upload failed: mark the picture as failed and forget its local path
				switch (intent.getIntExtra("type", 0)) {
				// Only the stored path key is cleared; the path field keeps its value. After the
				// view is recreated the restored path is empty, so loadSavedPictures skips this
				// slot.
				case 10001:
					businessLicenseButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "bl_pic_path", "");
					pb = businessLicenseProgress;
					break;
				case 10002:
					idFrontButton.setImageDrawable(getResources().getDrawable(
							R.drawable.failed));
					PrefsStore.putString(getActivity(), "boss_positive_path", "");
					pb = idFrontProgress;
					break;

				case 10003:
					idBackButton.setImageDrawable(getResources().getDrawable(
							R.drawable.failed));
					PrefsStore.putString(getActivity(), "boss_back_path", "");
					pb = idBackProgress;
					break;

				case 10004:
					innerEnvironmentButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "shop_pic3_path", "");
					pb = innerEnvironmentProgress;
					break;

				case 10005:
					outerEnvironmentButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "shop_pic1_path", "");
					pb = outerEnvironmentProgress;
					break;

				case 10006:
					cashierBoxButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "shop_pic2_path", "");
					pb = cashierBoxProgress;
					break;

				case 10007:
					taxCertificateButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "trc_pic_path", "");
					pb = taxCertificateProgress;
					break;

				case 10008:
					organizationCertificateButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "occ_pic_path", "");
					pb = organizationCertificateProgress;
					break;

				case 10009:
					logoButton.setImageDrawable(getResources().getDrawable(
							R.drawable.failed));
					PrefsStore.putString(getActivity(), "logo_path", "");
					pb = logoProgress;
					break;

				case 10010:
					industryLicenseButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "licence_pic_path", "");
					pb = industryLicenseProgress;
					break;
					
				case 10011:
					licencePic2Button.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "licence_pic2_path", "");
					pb = licencePic2Progress;
					break;

				case 10012:
					otherPic1Button.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "other_path1", "");
					pb = otherPic1Progress;
					break;

				case 10013:
					otherPic2Button.setImageDrawable(getResources()
							.getDrawable(R.drawable.failed));
					PrefsStore.putString(getActivity(), "other_path2", "");
					pb = otherPic2Progress;
					break;

				case 10014:
					otherPic3Button.setImageDrawable(getResources().getDrawable(
							R.drawable.failed));
					PrefsStore.putString(getActivity(), "other_path3", "");
					pb = otherPic3Progress;
					break;

				case 10015:
					otherPic4Button.setImageDrawable(getResources().getDrawable(
							R.drawable.failed));
					PrefsStore.putString(getActivity(), "other_path4", "");
					pb = otherPic4Progress;
					break;
					
				default:
					// An unknown type returns here, before the progress bar step, where pb would
					// otherwise be unassigned.
					return;
				}
			} else {
				switch (intent.getIntExtra("type", 0)) {
				case 10001:
					// The slot's local path is left as it was on success; the value stored here is
					// what submitQualifications sends as bl_pic.
					blPic = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "bl_pic",
							intent.getStringExtra("data"));
					pb = businessLicenseProgress;
					break;
				case 10002:
					bossPositivePic = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "boss_positive",
							intent.getStringExtra("data"));
					pb = idFrontProgress;
					break;
				case 10003:
					bossBackPic = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "boss_back",
							intent.getStringExtra("data"));
					pb = idBackProgress;
					break;
				case 10004:
					shopPic3 = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "shop_pic3",
							intent.getStringExtra("data"));
					pb = innerEnvironmentProgress;
					break;
				case 10005:
					shopPic1 = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "shop_pic1",
							intent.getStringExtra("data"));
					pb = outerEnvironmentProgress;
					break;
				case 10006:
					shopPic2 = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "shop_pic2",
							intent.getStringExtra("data"));
					pb = cashierBoxProgress;
					break;
				case 10007:
					trcPic = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "trc_pic",
							intent.getStringExtra("data"));
					pb = taxCertificateProgress;
					break;
				case 10008:
					occPic = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "occ_pic",
							intent.getStringExtra("data"));
					pb = organizationCertificateProgress;
					break;
				case 10009:
					logoPic = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "logo",
							intent.getStringExtra("data"));
					pb = logoProgress;
					break;
				case 10010:
					licencePic = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "licence_pic",
							intent.getStringExtra("data"));
					pb = industryLicenseProgress;
					break;
				case 10011:
					// submitBankInfo sends this field directly, while submitQualifications reads
					// the same value back from the licence_pic2 key written here.
					licencePic2 = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "licence_pic2",
							intent.getStringExtra("data"));
					pb = licencePic2Progress;
					break;
				case 10012:
					otherPic1 = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "other_pic1",
							intent.getStringExtra("data"));
					pb = otherPic1Progress;
					break;
				case 10013:
					otherPic2 = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "other_pic2",
							intent.getStringExtra("data"));
					pb = otherPic2Progress;
					break;
				case 10014:
					otherPic3 = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "other_pic3",
							intent.getStringExtra("data"));
					pb = otherPic3Progress;
					break;
				case 10015:
					otherPic4 = intent.getStringExtra("data");
					PrefsStore.putString(getActivity(), "other_pic4",
							intent.getStringExtra("data"));
					pb = otherPic4Progress;
					break;
				default:
					// As in the failure branch, an unknown type leaves without touching any
					// progress bar.
					return;
				}
			}
			// Reached only for a known type in either branch, so the slot's spinner stops whether
			// the upload succeeded or failed.
			pb.setVisibility(View.GONE);
		}

	}

}
