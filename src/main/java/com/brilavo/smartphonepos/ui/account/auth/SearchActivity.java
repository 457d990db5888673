/*
 * Searches bank branches by keyword and shows the results page by page in a list. searchBanks
 * sends an encrypted, signed query, and the reply comes back through searchRequest to
 * SearchHandler. handleBankResponse then appends the decoded rows to banks, advances pageNo and
 * refreshes the adapter, so repeated calls build up one growing list. The title bar methods
 * forward to the TitleFragment found in onCreate, and each does nothing when that fragment is
 * null.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.BankBranchAdapter;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.BankModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseFragmentActivity implements TitleInterface {
	
	
	
	/**
	 * Tag under which the search notifier registers its tasks.
	 */
	private String tag = "SearchActivity";
	
	private NetDownloadNotifier searchRequest;
	private LoadingDialog2 loadingDialog;
	EditText keywordInput;
	private ListView bankList;
	ArrayList<BankModel.Banks> banks;
	BankBranchAdapter bankAdapter;
	private TitleFragment titleFragment;
	boolean isLoading;
	
	/**
	 * One-based page number sent by the next searchBanks call; only handleBankResponse advances
	 * it.
	 */
	int pageNo = 1;
	
	Handler handler = new SearchHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A translucent status bar flag exists only from API 19 onward, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_search);
		titleFragment = (TitleFragment) this.getSupportFragmentManager().findFragmentById(R.id.title);
		titleFragment.setTitleText(getString(R.string.search));
		titleFragment.setLeftButtonClickListener(new SearchCloseListener(this));
		// The notifier, adapter and preference reads use the application context rather than the
		// activity.
		searchRequest = new NetDownloadNotifier(getApplicationContext(), tag, handler);
		loadingDialog = new LoadingDialog2(this, R.style.dialogstyle2);
		keywordInput = (EditText) findViewById(R.id.content);
		bankList = (ListView) findViewById(R.id.listview);
		banks = new ArrayList<>();
		bankAdapter = new BankBranchAdapter(getApplicationContext(), banks);
		bankList.setAdapter(bankAdapter);
		bankList.setDivider(null);
		bankList.setOnItemClickListener(new SearchItemClickListener(this));
		bankList.setOnScrollListener(new SearchScrollListener(this));
		findViewById(R.id.search).setOnClickListener(new SearchClickListener(this));
	}
	
	@SuppressWarnings("deprecation")
	protected void searchBanks(String keyword) {
		showLoading(getString(R.string.loading));
		List<NameValuePair> params = ParamListFactory.create();
		try {
			Map<String, String> getParamsMap = new HashMap<>();
			getParamsMap.put("token", PrefsStore.getString(getApplicationContext(), "token", ""));
			
			String getParamsStr = ParamEncoder.encode(getParamsMap);
			
			Map<String, Object> objectsMap = new HashMap<>();
			objectsMap.put("keyword", keyword);
			objectsMap.put("page", this.pageNo);
			objectsMap.put("pagesize", 20);
			String objectsStr = ParamEncoder.encode(objectsMap);
			String data = Crypto.aesEncrypt(objectsStr, PrefsStore.getString(getApplicationContext(), "aes_key", ""));
			
			params.add(new BasicNameValuePair("data", data));
			
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("data", data);
			
			String str = getParamsStr + ParamEncoder.encode(paramsMap);
			
			byte[] signBytes = Crypto.rsaEncrypt(Crypto.md5(str).getBytes(), PrefsStore.getString(getApplicationContext(), "merchant_public_key", ""));
			String signStr = Crypto.toHex(signBytes);
			
			params.add(new BasicNameValuePair("sign", signStr));
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
			String url = new StringBuilder().append(AppData.serverUrl).append("/register/bank_no?token=").append(PrefsStore.getString(getApplicationContext(), "token", "")).toString();
			TaskManager.getInstance().submit(getApplicationContext(), url, 0, searchRequest, factory);
		} catch (Exception e) {
			e.printStackTrace();
			
			ErrorHelper.showNetworkError(getApplicationContext(), e, mHandler);
		}
	}
	
	private void showLoading(String message) {
		if (loadingDialog != null) {
			loadingDialog.show();
			
			if (message != null) {
				loadingDialog.setMessage(message);
			}
		}
	}
	
	final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void setLeftButton(String contentDescription, View.OnClickListener onClickListener) {
		if (titleFragment != null) {
			titleFragment.addIconButton(contentDescription, onClickListener);
		}
	}

	@Override
	public void setLeftVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setExtraViewsVisible(visible);
		}
	}

	@Override
	public void setRightButton(String title, View.OnClickListener onClickListener) {
		if (titleFragment != null && title != null) {
			// A title containing ".png" is treated as an icon name, and any other title becomes a
			// white text button.
			if (title.indexOf(".png") != -1) {
				titleFragment.addIconButton(title, onClickListener);
			}
			else {
				titleFragment.addWhiteTextButton(title, onClickListener);
			}
		}
	}

	@Override
	public void setRightIconRes(int resid) {
		
	}

	@Override
	public void setRightVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonVisible(true);
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setTitleVisible(visible);
		}
	}

	@Override
	public void setTitle(String title) {
		if (titleFragment != null) {
			titleFragment.setTitleText(title);
		}
	}

	@Override
	public void setRightClickListener(View.OnClickListener onClickListener) {
		if (titleFragment != null) {
			// Installs FinishSearchClickListener on the title's left button.
			titleFragment.setLeftButtonClickListener(new FinishSearchClickListener(this));
		}
	}

	@Override
	public void setTitleRes(int resid) {
		// The resource id is passed on as the title background colour.
		if (titleFragment != null) {
			titleFragment.setTitleBackgroundColor(resid);
		}
	}
	
	/**
	 * Decodes the reply through PayUtils.buildResponse and parses it into a BankModel. Any
	 * exception, including a reply without a pages object, shows the returnerror dialog with type
	 * 2 instead.
	 */
	protected void handleBankResponse(Model model) {
		try {
			String data = PayUtils.buildResponse(getApplicationContext(), model);
			BankModel bankMode = AppData.gson.fromJson(data, BankModel.class);
			// Page 2 of 5 moves pageNo to 3, while a reported page of 6 out of 5 leaves it
			// unchanged.
			if (bankMode.getPages().getPage() <= bankMode.getPages().getTotalpage()) {
				this.pageNo += 1;
			}
			banks.addAll(bankMode.getList());
			// Checks the accumulated list rather than this page alone, so the "can't find" toast
			// appears only while no page has returned any rows.
			if (banks.size() < 1) {
				ToastUtil.show(SearchActivity.this, getString(R.string.cant_find));
			}
			bankAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			DialogHelper.showMessageDialog(getString(R.string.returnerror), 2, this, handler);
		}
	}
}
