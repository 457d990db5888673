/*
 * Lets the user pick a currency from one of three sources: a list cached in preferences, a list
 * fetched from the server's /country endpoint, or a single R.string.rmb fallback. onViewCreated
 * builds the list from the cached sevCurrencyInfo JSON, or calls requestCurrencyList after a 300
 * ms delay. Replies come back through processMessage, which caches the data and rebuilds the list
 * via setCurrencyList, or retries failed requests before falling back. setCurrencyList makes the
 * first entry the default and writes it to preferences. onClick then saves the user's choice and
 * either continues to an auth screen when registering or starts the location service.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.StatusNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.CurrencyInfoModel;
import com.brilavo.smartphonepos.model.CurrencyItemModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.auth.AuthActivity;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CurrencyChoiceFragment extends BaseFragment implements OnClickListener {

	private ListView listView;

	private CurrencyAdapter currencyAdapter;

	/**
	 * Currencies treated as chosen: setCurrencyList keeps only the first entry here, and onClick
	 * replaces it with the adapter's selected items.
	 */
	private List<String> currencies;

	/**
	 * The displayed entries, kept so onClick can map the adapter's selected position back to an
	 * entry.
	 */
	private String[] currencyArray;

	/**
	 * Parallel to the displayed entries: true where an entry equals a chosen currency.
	 */
	private ArrayList<Boolean> checkedStates;

	/**
	 * Created on the first request and reused, so every retry reports to the same handler with the
	 * same codes.
	 */
	private StatusNotifier requestHandler;

	/**
	 * Message what-codes handed to StatusNotifier, which processMessage switches on; the two error
	 * codes are handled the same way.
	 */
	private final int countryRequestCode = 4097;

	private final int firstErrorRequestCode = 4098;

	private final int secondErrorRequestCode = 4099;

	private LoadingDialog2 progressDialog;

	/**
	 * Set to 1 while a country request is outstanding, and back to 0 by each reply or error code;
	 * the delayed start requests only when it is 0.
	 */
	private int requesting = 0;

	/**
	 * Failures since the delayed start reset this to 0; the third failure falls back to
	 * R.string.rmb.
	 */
	int retryCount;

	private final int fetchMode = 1;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_currency_choice,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressDialog = new LoadingDialog2(getActivity(),
				R.style.dialogstyle2);
		dismissDialog();

		// When registering, the step header is hidden; otherwise all four step indicators are
		// drawn in the highlighted blue style.
		if (getArguments().getBoolean("register",false))
		{

			view.findViewById(R.id.header).setVisibility(View.GONE);
		}else
		{
			view.findViewById(R.id.image1).setBackgroundResource(R.drawable.line_blue);
			view.findViewById(R.id.image2).setBackgroundResource(R.drawable.point_blue);
			view.findViewById(R.id.image3).setBackgroundResource(R.drawable.line_blue);
			((TextView)view.findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.main_color));

			view.findViewById(R.id.image4).setBackgroundResource(R.drawable.line_blue);
			view.findViewById(R.id.image5).setBackgroundResource(R.drawable.point_blue);
			view.findViewById(R.id.image6).setBackgroundResource(R.drawable.line_blue);
			((TextView)view.findViewById(R.id.tv2)).setTextColor(getResources().getColor(R.color.main_color));

			view.findViewById(R.id.image7).setBackgroundResource(R.drawable.line_blue);
			view.findViewById(R.id.image8).setBackgroundResource(R.drawable.point_blue);
			view.findViewById(R.id.image9).setBackgroundResource(R.drawable.line_blue);
			((TextView)view.findViewById(R.id.tv3)).setTextColor(getResources().getColor(R.color.main_color));

			view.findViewById(R.id.image10).setBackgroundResource(R.drawable.line_blue);
			view.findViewById(R.id.image11).setBackgroundResource(R.drawable.point_blue);
			((TextView)view.findViewById(R.id.tv4)).setTextColor(getResources().getColor(R.color.main_color));
		}


		if(getArguments().getBoolean("register",false))
		{
			((TextView)view.findViewById(R.id.confirm)).setText(getString(R.string.xyb));
		}
		view.findViewById(R.id.confirm).setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.listview);
		currencies = new ArrayList<String>();
		checkedStates = new ArrayList<Boolean>();

		// With server currencies disabled, the list is just R.string.rmb.
		if (AppData.serverCurrencyEnabled) {
			// use the currency list cached from the server, if any
			String json = PrefsStore.getString(getActivity(),
					"sevCurrencyInfo", "");
			// An empty string means nothing is cached yet, so the server is asked instead.
			if (json.length() > 0) {
				List<CurrencyItemModel> arrList = null;
				// A parse failure leaves arrList null, which also leads to a server request.
				try {
					Type type = new TypeToken<List<CurrencyItemModel>>() {
					}.getType();
					arrList = AppData.gson.fromJson(json,
							type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (arrList != null) {
					ArrayList<String> arraystr = new ArrayList<String>();
					String[] strArray = null;
					StringBuffer sBuffer = new StringBuffer();
					// Each entry is formatted as name,code sign; for example, name Euro, code EUR
					// and sign € give "Euro,EUR €". The buffer is emptied after each item so it
					// can be reused.
					for (CurrencyItemModel item : arrList) {
						sBuffer.append(item.getCurrency_name());
						sBuffer.append(",");
						sBuffer.append(item.getCurrency());
						sBuffer.append(" ");
						sBuffer.append(item.getCurrency_sign());
						arraystr.add(sBuffer.toString());
						sBuffer.delete(0, sBuffer.length());
					}
					strArray = arraystr.toArray(new String[arraystr.size()]);
					setCurrencyList(strArray);
				} else {
					showDialog(getString(R.string.waitting), false);
					// The request runs 300 ms later on the handler, after resetting the retry
					// count, and is skipped while requesting is 1.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							retryCount = 0;
							if(requesting == 0)
							{
								requestCurrencyList();
							}
						}
					}, 300);

				}

			} else {
				showDialog(getString(R.string.waitting), false);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						retryCount = 0;
						if(requesting == 0)
						{
							requestCurrencyList();
						}
					}
				}, 300);

			}

		} else {
			setCurrencyList(new String[] { getString(R.string.rmb) });
		}

	}

	@Override
	public void refreshData() {

		// The title's right button finishes the hosting activity; the null check covers a fragment
		// that is no longer attached.
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.currency_setting));
			titleInterface.setRightClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the list from entries that must be non-empty, because index 0 is read
	 * unconditionally.
	 */
	private void setCurrencyList(String[] strArray) {
		if (currencies == null) {
			currencies = new ArrayList<String>();
		} else {
			currencies.clear();
		}
		if (checkedStates == null) {
			checkedStates = new ArrayList<Boolean>();
		} else {
			checkedStates.clear();
		}
		// the first currency is the selected default
		currencies.add(strArray[0]);
		// Only the first entry is chosen, so checkedStates is true at index 0 and at any later
		// duplicate of it; for example, ["A","B","A"] gives [true,false,true].
		for (int i = 0; i < strArray.length; i++) {
			checkedStates.add(i, false);
			for (int j = 0; j < currencies.size(); j++) {
				if (currencies.get(j).equals(strArray[i])) {
					checkedStates.set(i, true);
				}
			}

		}


		currencyArray = strArray;
		currencyAdapter = new CurrencyAdapter(getActivity(), strArray,
				checkedStates, 0);
		listView.setDivider(new ColorDrawable(
				getResources().getColor(R.color.qian_line_color)));
		listView.setAdapter(currencyAdapter);

		// defaultCurrency, usedCurrency and currency are all set to the first entry, so
		// preferences hold a value even if the user never confirms.
		PrefsStore.putString(getActivity(), "defaultCurrency",
				currencies.get(0));

		try {
			PrefsStore.putString(getActivity(), "usedCurrency", currencies.get(0));
			PrefsStore.putString(getActivity(), "currency", currencies.get(0));
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	private void showDialog(String message, boolean isLoadCancleable) {
		if (progressDialog != null) {
			progressDialog.show();
			progressDialog.setCancelable(isLoadCancleable);
			if (message != null) {
				progressDialog.setMessage(message);
			}

		}
	}

	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Marks a request as outstanding and submits an HTTP task for serverUrl/country, with a query
	 * string built from an empty parameter map. The result later arrives on handler through
	 * requestHandler; exceptions raised while building or submitting are only printed.
	 */
	final void requestCurrencyList() {
		requesting = 1;
		List<NameValuePair> request = ParamListFactory.create();

		if (requestHandler == null) {
			requestHandler = new StatusNotifier(getActivity(),
					"currencyChoiceFragment", countryRequestCode,
					firstErrorRequestCode, secondErrorRequestCode,
					handler);
		}

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			ServerRequest serverRequest = new ServerRequest(getActivity(),
					params, null);
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(request);
			TaskManager.getInstance().submit(getActivity(),
					AppData.serverUrl + "/country" + "?"+ serverRequest.buildQueryString(), 0,
					requestHandler, factory);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void processMessage(Message msg) {
		// Handles replies to the country request, the location service result and the codes 6166
		// to 6168; any other code is ignored.
		switch (msg.what) {
		// The reply is parsed as CurrencyInfoModel. Non-empty data is cached as sevCurrencyInfo,
		// so later views skip the request, and is turned into list entries; empty data or a failed
		// parse falls back to R.string.rmb.
		case countryRequestCode:
			requesting = 0;
			dismissDialog();
			String response = null;
			CurrencyInfoModel model = null;
			response = msg.obj.toString();
			if (response != null) {
				try {
					model = AppData.gson.fromJson(
							response, CurrencyInfoModel.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null) {
					if (model.getData() != null
							&& model.getData().size() > 0) {
						PrefsStore.putString(getActivity(),
								"sevCurrencyInfo",
								AppData.gson.toJson(model
										.getData()));
						if (currencies == null) {
							currencies = new ArrayList<String>();
						} else {
							currencies.clear();
						}
						if (checkedStates == null) {
							checkedStates = new ArrayList<Boolean>();
						} else {
							checkedStates.clear();
						}
						ArrayList<String> arraylist = new ArrayList<String>();
						StringBuffer sBuffer = new StringBuffer();
						// Same name,code sign format as the cached branch.
						for (CurrencyItemModel currencyItemModel : model
								.getData()) {

							sBuffer.append(currencyItemModel
									.getCurrency_name());
							sBuffer.append(",");
							sBuffer.append(currencyItemModel
									.getCurrency());
							sBuffer.append(" ");
							sBuffer.append(currencyItemModel
									.getCurrency_sign());
							arraylist.add(sBuffer.toString());
							sBuffer.delete(0, sBuffer.length());
						}

						String[] strArray = arraylist
								.toArray(new String[arraylist.size()]);
						arraylist.clear();
						setCurrencyList(strArray);
					} else {
						setCurrencyList(new String[] { getString(R.string.rmb) });
					}
				} else {
					setCurrencyList(new String[] { getString(R.string.rmb) });
				}

			}

			break;
		// Retry trace: the first failure sets retryCount to 1 and retries, and the second sets 2
		// and retries. The third reaches 3, dismisses the dialog and falls back, so each start
		// makes at most three requests.
		case firstErrorRequestCode:
			requesting = 0;
			retryCount++;
			if (retryCount >= 3) {
				dismissDialog();
				setCurrencyList(new String[] { getString(R.string.rmb) });
				return;
			}
			requestCurrencyList();
			break;
		case secondErrorRequestCode:
			requesting = 0;
			retryCount++;
			if (retryCount >= 3) {
				dismissDialog();
				setCurrencyList(new String[] { getString(R.string.rmb) });
				return;
			}
			requestCurrencyList();
			break;


		// Only arg1 15 is handled. With arg2 0, MainGroupActivity is opened unless it is already
		// started, and this activity finishes; any other arg2 shows msg.obj as the error, or
		// R.string.init_err_please_try when msg.obj is absent.
		case 14696:
			if (msg.arg1 == 15) {
				dismissDialog();
				if (msg.arg2 == 0) {

					if (!AppData.mainGroupStarted) {
						Intent intent = new Intent(getActivity(), MainGroupActivity.class);
						getActivity().startActivity(intent);
					}
					getActivity().finish();

				}
				else
				{

						Object message = msg.obj;
						DialogHelper.showMessageDialog((message != null) ?  message.toString() : getString(R.string.init_err_please_try),2,getActivity(),handler);

				}
			}
			break;


		// These codes only clear requesting.
		case 6166:
		case 6167:
			requesting = 0;
			break;

		// The reply is parsed as Model, and a reply that cannot be parsed is dropped silently. ret
		// 0 builds and logs the platform response through PayUtils; any other ret is passed to
		// ErrorHelper with the handler.
		case 6168:
		{
			requesting = 0;

			String result = null;
			Model dataModel = null;
			if(msg.obj!=null )
			{

				result = msg.obj.toString();

				try
				{

					ScreenUtil.logDebug("result",result);
					dataModel = AppData.gson.fromJson(result, Model.class);
				}catch(Exception ex)
				{

				}
				if(dataModel == null)
				{
					return;
				}
				if (dataModel.getRet() == 0) {
					String platformData = null;
					try {
						platformData = PayUtils.buildResponse(getActivity(), dataModel);
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
					if(platformData!=null) {
						Logger.logInfo("platformJson", platformData);
					}
				}
				else {
					ErrorHelper.handleRetCode(getActivity(),dataModel,handler);
				}
			}
		}
			break;

			default:

				break;

		}
	}

	@Override
	public void onClick(View v) {
		StringBuilder stringBuilder = new StringBuilder();
		switch (v.getId()) {
		case R.id.confirm:

			// The adapter's selected items replace currencies and are joined with <br>; removing
			// the last 4 characters drops the trailing separator, so A and B give "A<br>B<br>" and
			// then "A<br>B".
			currencies = currencyAdapter.getSelectedItems();

			for (String string : currencies) {
				stringBuilder.append(string);
				stringBuilder.append("<br>");
			}
			if (stringBuilder.length() > 0) {
				stringBuilder.delete(stringBuilder.length() - 4,
						stringBuilder.length());
			}

			try {

				// strs holds the listed currencies; the one at the selected position becomes
				// usedCurrency.
				String[] strs = currencyArray;
				// usedCurrency is written only when the selected position lies within
				// currencyArray; otherwise the value written by setCurrencyList stays.
				for (int i = 0; i < strs.length; i++) {

					if (i == currencyAdapter.getSelectedPosition()) {
						PrefsStore.putString(getActivity(), "usedCurrency",
								strs[i]);
						break;
					}
				}

			}

			catch (Exception ex) {

				ToastUtil.show(getActivity(), getString(R.string.currency_config_err));
				ex.printStackTrace();
			}

			PrefsStore.putString(getActivity(),
					"currency",
					stringBuilder.toString());

			// When registering, the flow continues to an auth screen, passing register true and
			// complement false; the web view variant is chosen if any of the six webAuth flags is
			// set. Otherwise the waiting dialog is shown and the location service is started, with
			// handler to receive its reply.
			if(getArguments().getBoolean("register",false))
			{
				Intent intent;
				if(AppData.webAuthDefault || AppData.webAuthEnabled ||  AppData.webAuthRequired || AppData.webAuthOnly || AppData.webAuthForced || AppData.webAuthPreferred)
				{
					intent = new Intent(getActivity(), AuthWebViewActivity.class);
				}else
				{
					intent = new Intent(getActivity(), AuthActivity.class);
				}
				intent.putExtra("register",true);
				intent.putExtra("complement",false);
				getActivity().startActivity(intent);
				getActivity().finish();

			}else {
				showDialog(getString(R.string.waitting),false);
				PosServiceLauncher.startServiceForLocation(getActivity(), handler);
			}


			break;

		default:
			break;
		}
	}

}
