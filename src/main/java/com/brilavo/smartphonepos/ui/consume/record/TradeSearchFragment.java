/*
 * Trade search screen made of a text box, a result list and a wait dialog. Typing is debounced
 * into SearchQueryRunnable, which either requests /order from the server or reads the local trade
 * cache; tapping a row requests /order/view for that order. Both requests are signed and encrypted
 * through ServerRequest and submitted to TaskManager under the fragment's tag, and their replies
 * reach httpHandler, which writes back into the package-private fields here. onViewCreated must
 * run before any of this, because it builds the list, the dialogs and the request notifiers.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.TradeRecordAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeSearchFragment extends BaseFragment implements View.OnClickListener {
	EditText searchEditText;
	private TextView tipTextView;
	ListView listView;
	List<TradeCacheModel> trades;
	TradeRecordAdapter adapter;
	/**
	 * Last page number reported by the server; it is 0 before any reply, and requestTradeList
	 * sends pageNo+1.
	 */
	int pageNo;
	/**
	 * Order-number filter for list requests; set from the keyword and left out of the request when
	 * null or empty.
	 */
	String orderNo;
	boolean loading;
	/**
	 * Set before a fresh query so that the next list reply replaces trades instead of appending to
	 * it.
	 */
	boolean newSearch;
	/**
	 * List-request notifier; its timestamp lets a new search remove the previous pending list
	 * request.
	 */
	NetDownloadNotifier orderListRequest;
	private NetPingNotifier orderViewRequest;
	String keyword;
	private LoadingDialog2 resumeDialog;
	private NetStatusReporter pendingRequest;
	private LoadingDialog2 waitDialog;

	/**
	 * When true, list and detail requests carry historydb=1; the handler turns it on after an
	 * empty reply, and each online search turns it off.
	 */
	boolean historyMode = false;
	Runnable searchRunnable = new SearchQueryRunnable(this);
	private final int requestCode = 1;
	/**
	 * Key that all three notifiers are registered with; onDestroy removes the TaskManager entries
	 * by it.
	 */
	private String tag = "TradeSearchFragment";//请求的标记
	int requestState = 0;
	TaskKey session = null;
	/**
	 * Receives replies from all three notifiers created in onViewCreated.
	 */
	Handler httpHandler = new TradeHttpHandler(this);
	/**
	 * Runs the debounced searchRunnable and receives the network-error dialogs.
	 */
	Handler uiHandler = new SearchMessageHandler(this);

	/**
	 * 根据订单编号，请求详情
	 * @param ord_no
     */
	private void requestOrderView(String ord_no){
		// The token goes in the header and ord_no in the body; ServerRequest signs and encrypts
		// them, and the query string it builds is appended to the URL. historydb follows
		// historyMode, so the detail is read from the same database as the list.
		try {
			List<NameValuePair> paramList = ParamListFactory.create();
			//设置头信息
			Map<String, String> header = new HashMap<String, String>();
			String token = PrefsStore.getString(getActivity(), "token", "");
			header.put("token", token);
			//设置body
			Map<String, String> body = new HashMap<String, String>();
			body.put("ord_no", ord_no);
			if(historyMode) {
				body.put("historydb", "1");
			}
			ServerRequest req = new ServerRequest(getActivity(), header, body);
			paramList.add(new BasicNameValuePair("sign", req.buildSign()));
			paramList.add(new BasicNameValuePair("data", req.encryptBody()));

			HttpRequestTaskFactory requestTask = new HttpRequestTaskFactory(paramList);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/order/view?" + req.buildQueryString(), 0,
					orderViewRequest, requestTask);
		} catch (Exception e) {
			// A failure before submission is reported only while the wait dialog is showing: the
			// dialog is dismissed and an err toast appears.
			if(waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), "err" , Toast.LENGTH_SHORT).show();
			}
            e.printStackTrace();
		}
	}

	/**
	 * Does nothing until onViewCreated has built waitDialog; the message is set after show, and a
	 * null message keeps the previous text.
	 */
	private void showWaitDialog(String message, boolean cancelable) {
		if(waitDialog != null) {
			waitDialog.setCancelable(cancelable);
			waitDialog.show();
			if(message != null) {
				waitDialog.setMessage(message);
			}
		}
	}

	/**
	 * 更新列表的空状态
     */
	final void updateEmptyView() {
		if(trades.size() == 0) {
			tipTextView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			tipTextView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * http请求交易列表
	 * @param isHistoryDb
     */
	final void requestTradeList(boolean isHistoryDb) {

		try {
			List<NameValuePair> paramList = ParamListFactory.create();
			//设置头信息
			Map<String, String> header = new HashMap<String, String>();
			String token = PrefsStore.getString(getActivity(), "token", "");
			header.put("token", token);
			//设置body
			Map<String, String> body = new HashMap<String, String>();
			// Fixed query of 30 rows per page, status 1 and order types 1,2,4,5; page is one past
			// the stored pageNo, so pageNo 0 asks for page 1.
			body.put("pagesize", "30");
			body.put("page", (pageNo + 1) + "");
			body.put("status", "1");
			body.put("ord_type", "1,2,4,5");
			if(isHistoryDb) {
				body.put("historydb", "1");
			}
			// An empty orderNo leaves ord_no out, so the list is requested without an order
			// filter.
			if(orderNo != null && orderNo.length() > 0) {
				body.put("ord_no", orderNo);
			}
			ServerRequest req = new ServerRequest(getActivity(), header, body);
			paramList.add(new BasicNameValuePair("sign", req.buildSign()));
			paramList.add(new BasicNameValuePair("data", req.encryptBody()));

			HttpRequestTaskFactory requestTask = new HttpRequestTaskFactory(paramList);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/order?" + req.buildQueryString(), 0,
					orderListRequest, requestTask);
		} catch (Exception e) {
			// Same failure handling as requestOrderView: the dialog and toast appear only if the
			// wait dialog was showing.
			if(waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), "err" , Toast.LENGTH_SHORT).show();
			}
            e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses only a dialog that exists and is showing, so handler cases can call it whatever
	 * the dialog's state.
	 */
	final void dismissWaitDialog() {
		if(waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}
	private void initList() {
		try {
			// The adapter is built over this list, and other classes only change it in place
			// before calling notifyDataSetChanged.
			trades = new ArrayList<TradeCacheModel>();
			adapter = new TradeRecordAdapter(getActivity(), trades);
			listView.setAdapter(adapter);
			// The watcher is attached last, after trades and adapter exist, because the search it
			// triggers writes to both.
			searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void refreshData() {
		if(titleInterface != null) {		
			titleInterface.setTitle(getString(R.string.trade_detail));
		}
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both top buttons close the host activity.
		case R.id.cancelButton:
		case R.id.leftButton:
			getActivity().finish();
			break;
		// Clearing the text fires the watcher, but the empty keyword is too short for
		// SearchQueryRunnable, so the current rows stay.
		case R.id.deleteButton :
			searchEditText.setText("");
			break;
		default:
			break;
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_trade_search, container, false);
	}



	@Override
	public void onDestroy() {
		// Removes the TaskManager entries registered under tag before the fragment is destroyed.
		TaskManager.getInstance().removeByKey(tag);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key pops a child fragment; returning false leaves
		// the key to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(event.getRepeatCount() == 0) {
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {
					getChildFragmentManager().popBackStack();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// resumeDialog is created in onViewCreated, which runs before onResume in the fragment
		// lifecycle.
		if(resumeDialog.isShowing()) {
			resumeDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are found first, then the notifiers bound to tag and httpHandler, then the wait
		// dialog, and initList last because it uses listView and searchEditText.
		listView = (ListView) view.findViewById(R.id.mListView);
		Button cancelButton = (Button) view.findViewById(R.id.leftButton);
		searchEditText = (EditText) view.findViewById(R.id.contentEditText);
		ImageView deleteButton = (ImageView) view.findViewById(R.id.deleteButton);
		Button endButton = (Button) view.findViewById(R.id.cancelButton);
        tipTextView = (TextView) view.findViewById(R.id.mTipTextView);
		listView.setOnItemClickListener(new ItemClickListener());
		cancelButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		resumeDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		resumeDialog.setOnCancelListener(new FragmentCancelListener(this));
		searchEditText.setOnEditorActionListener(new FragmentEditorActionListener(this));
		pendingRequest = new NetStatusReporter(getActivity(), tag, httpHandler);
		orderListRequest = new NetDownloadNotifier(getActivity(), tag, httpHandler);
		orderViewRequest = new NetPingNotifier(getActivity(), tag,
                httpHandler);
		waitDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		waitDialog.setOnCancelListener(new WaitDialogCancelListener(this));
		// Not cancelable by default; showWaitDialog sets this for each call.
		waitDialog.setCancelable(false);
		initList();
		LogUtil2.log(getActivity(), "TradeSearchFragment onCreate->");
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cancelable wait dialog stays up until httpHandler's detail case dismisses it
			// after opening the screen for this row.
			showWaitDialog(getString(R.string.waitting), true);
			requestOrderView(trades.get(position).getOrder_id());
		}
		
	}
}
