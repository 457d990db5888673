/*
 * Shows a two-tile grid for reprinting receipts. One tile reprints the last cached trade for the
 * current merchant, and the other opens PrintRyActivity with a printId extra. The last trade comes
 * from TradeCacheDao as a TradeCacheModel. Its type picks how the encrypted trade_model is
 * decrypted and parsed, and its payment tag picks which PrintConstant builder makes the printable
 * models. printLastTrade fills the printDataList field and hands it to printData, which sends it
 * to the PrinterDeviceManager singleton with a PrintTradeResultListener. onViewCreated builds the
 * item list, adapter and loading dialog, so the view must exist before any tile is clicked.
 */
package com.brilavo.smartphonepos.ui.print;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;
import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.TwoColumnAppPageAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppGeneralData.AppItemData;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintTradeFragment extends BaseFragment implements View.OnClickListener {
	private AppData appData;
	private GridView gridView;
	private TwoColumnAppPageAdapter adapter;
	private List<AppItemData> appItems;
	LoadingDialog2 loadingDialog;
	private final int payType = 1;
	private final int cancelType = 2;
	/**
	 * App ids given to the two tiles; being compile-time constants, they serve as case labels in
	 * ItemClickListener's switch.
	 */
	private final int payAppId = 280;
	private final int cancelAppId = 296;
	private Handler uiHandler = new PrintTradeMessageHandler(this);
	Handler printHandler = new PrintTradeResultHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comm_gridview_item, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) can pop a child fragment. Held-key repeats
		// and an empty back stack return false, so the activity's default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Item order fixes grid positions: position 0 reprints the last trade and position 1 opens
	 * PrintRyActivity with printId 65841.
	 */
	private void loadAppItems() {
		appItems = new ArrayList<AppItemData>();
		AppItemData appData = new AppItemData();
		appData.setApp_name(getString(R.string.cdzhyb));
		appData.setApp_logo("2131231128");
		appData.setApp_id(String.valueOf(payAppId));
		appItems.add(appData);

		AppItemData appData2 = new AppItemData();
		appData2.setApp_name(getString(R.string.print_cdryyb));
		appData2.setApp_logo("2131231128");
		appData2.setApp_id(String.valueOf(cancelAppId));
		appItems.add(appData2);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The application object must be an AppData, or this cast throws ClassCastException.
		appData = (AppData) getActivity().getApplication();
		gridView = (GridView) view.findViewById(R.id.mGridView);
		loadAppItems();

		adapter = new TwoColumnAppPageAdapter(getActivity(), appItems);
		// The int division happens before the float multiply. For example, with AppData.screenWidth = 1001:
		// (1001 - 1) / 2 = 500, and 500 * 0.308 = 154.
		int imgSize = (int) ((AppData.screenWidth - 1) / 2 * 0.308f);

		adapter.setImageSize(imgSize);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		int dw = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int dh = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();

		// The loading dialog exists only once the view is created; cancelling it goes to
		// PrintTradeCancelListener.
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new PrintTradeCancelListener(this));
	}

	@Override
	public void refreshData() {
		// With no titleInterface attached, the title is left unchanged.
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.dy));
		}
	}

	/**
	 * Drops item clicks that come too soon after the last accepted one.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		private long lastClickTime;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// lastClickTime starts at 0, so the first click passes, and ignored clicks do not move
			// it. Example: a click accepted at 10000 ms causes one at 10300 (300 < 500) to be
			// dropped, while one at 10600 (600) is accepted.
			if (System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
			// Positions past the end of the list are ignored, and ids with no matching case do
			// nothing.
			if (position < appItems.size()) {
				AppItemData appItemData = appItems.get(position);
				int app_id = Integer.parseInt(appItemData.getApp_id());
				Intent intent;
				int printId;
				switch (app_id) {
					// The cancel tile, like case 65841, starts PrintRyActivity with printId 65841
					// as an int extra.
					case cancelAppId:
						intent = new Intent(getActivity(), PrintRyActivity.class);
						printId = 65841;
						intent.putExtra("printId", printId);
						getActivity().startActivity(intent);
						break;
					case payAppId:
						printLastTrade();

						break;

					case 65800:
						intent = new Intent(getActivity(), PrintRyActivity.class);
						printId = 65800;
						intent.putExtra("printId", printId);
						getActivity().startActivity(intent);
						break;
					case 65801:
						intent = new Intent(getActivity(), PrintRyActivity.class);
						printId = 65801;
						intent.putExtra("printId", printId);
						getActivity().startActivity(intent);
						break;
					case 65816:
						intent = new Intent(getActivity(), PrintRyActivity.class);
						printId = 65816;
						intent.putExtra("printId", printId);
						getActivity().startActivity(intent);
						break;
					case 65841:
						intent = new Intent(getActivity(), PrintRyActivity.class);
						printId = 65841;
						intent.putExtra("printId", printId);
						getActivity().startActivity(intent);
						break;
				}
			}
		}
	}

	/**
	 * Reprints the newest cached trade for the merchant number saved under the mct_no preference.
	 */
	private void printLastTrade() {
		if (getActivity() == null) {
			return;
		}
		TradeCacheDao dao = new TradeCacheDao(getActivity());
		printDataList = null;
		String mct_no = PrefsStore.getString(getActivity(),
				"mct_no", "");
		TradeCacheModel model = dao.queryLastTrade(mct_no);

		// With no cached trade, a no_print_trade dialog is shown through uiHandler instead.
		if (model != null) {
			try {
				// Type "1" holds an encrypted PayOrderModel and type "2" an encrypted
				// PayCancelModel, and each is decrypted before parsing. Any other type shows the
				// bzcdylx toast.
				if ("1".equals(model.getType())) {
					PayOrderModel data = AppData.gson.fromJson(
							CryptoUtil.decrypt(model.getTrade_model()),
							PayOrderModel.class);
					// For the Chinaums tag, the receipt is built from trade_result parsed as the
					// payment API's ConsumeResult. A parse failure or a null result shows the
					// dataerror toast and prints nothing.
					if ("Chinaums".equals(data.getPmt_tag())) {
						ConsumeResult result = null;
						try {
							result = AppData.gson.fromJson(data.getTrade_result(),
									ConsumeResult.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result == null) {
							ToastUtil.show(getActivity(),
									getString(R.string.dataerror));
							return;
						}

						// The list is built only while it is null. It is cleared at the start of
						// each reprint, so every tap builds models for the newest trade.
						if(printDataList == null){
							printDataList = new ArrayList<CashPrintModel>();
							// Builds one model for each index from 0 to AppData.printCount - 1. If
							// AppData.printCount is 0 or less, an empty list goes to the printer.
							for(int i = 0; i<AppData.printCount; i++){
								CashPrintModel cashPrintModel = PrintConstant.getPosPrinter(getActivity(), result, i);
								printDataList.add(cashPrintModel );
							}
						}
					} else {
						if(printDataList == null){
							printDataList = new ArrayList<CashPrintModel>();
							for(int i = 0; i<AppData.printCount; i++){
								// Other tags use PrintConstant.getPrintFormat with the order's
								// extra data and tag, one model per copy index.
								CashPrintModel cashPrintModel = PrintConstant.getPrintFormat(getActivity(),
										data, data.getExtra(), i,
										data.getPmt_tag(), true);
								printDataList.add(cashPrintModel);
							}
						}

					}

					// Print type 1 is also handed to the PrintTradeResultListener that printData
					// creates.
					printData(printDataList, 1);

				} else if ("2".equals(model.getType())) {
					PayCancelModel data = AppData.gson.fromJson(
							CryptoUtil.decrypt(model.getTrade_model()),
							PayCancelModel.class);
					// Cancel records follow the payment branch: the Chinaums tag uses CancelResult
					// with getCancelPosPrinter, and other tags use getCancelPrintFormat.
					if ("Chinaums".equals(data.getPmt_tag())) {
						CancelResult result = null;
						try {
							result = AppData.gson.fromJson(data.getTrade_result(),
									CancelResult.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result == null) {
							ToastUtil.show(getActivity(),
									getString(R.string.dataerror));
							return;
						}
						if(printDataList == null){
							printDataList = new ArrayList<CashPrintModel>();
							for(int i = 0; i<AppData.printCount; i++){
								CashPrintModel cashPrintModel = PrintConstant.getCancelPosPrinter(getActivity(), result, i);
								printDataList.add(cashPrintModel);
							}
						}
					} else {
						if(printDataList == null){
							printDataList = new ArrayList<CashPrintModel>();
							Map<String, String> orderInfo = new HashMap<String, String>();
							// trade_amount is divided by 100 and formatted with two decimals, so
							// "1234" becomes 12.34 and then "12.34". A null or non-numeric amount
							// throws, which ends in the generic err toast.
							double amt = Double.parseDouble(data.getTrade_amount()) / 100;
							orderInfo.put("orderid", data.getOrd_no());
							orderInfo.put("realamount",
									String.format("%.2f", amt));
							for(int i = 0; i<AppData.printCount; i++){
								CashPrintModel cashPrintModel = PrintConstant.getCancelPrintFormat(
										getActivity(), data,
										data.getPmt_tag(), i);
								printDataList.add(cashPrintModel);
							}
						}

					}

					printData(printDataList, 1);
				} else {
					ToastUtil.show(getActivity(),
							getString(R.string.bzcdylx));
				}
			} catch (JsonSyntaxException e) {
				// A JSON error from parsing the decrypted trade model shows "json err". Every
				// other exception, such as a null parsed model or a bad amount, shows "err".
				Toast.makeText(getActivity(), "json err", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else {
			DialogHelper.showMessageDialog(getString(R.string.no_print_trade),
					2, getActivity(), uiHandler);
		}
	}

	/**
	 * Holds the models for the current reprint; printLastTrade resets it to null on each call
	 * before building it again.
	 */
	List<CashPrintModel> printDataList;
	/**
	 * Hands the list to the PrinterDeviceManager singleton with a null fourth argument and a
	 * result listener built with this fragment and printType.
	 */
	void printData(List<CashPrintModel> list, final int printType) {
		PrinterDeviceManager.getInstance().callPrintForData(getActivity(), list, printType, null,
				new PrintTradeResultListener(this, printType));
	}

	/**
	 * Runs DismissProgressRunnable on the UI handler after 50 ms.
	 */
	final void postDelayedTask() {
		uiHandler.postDelayed(new DismissProgressRunnable(this), 50L);
	}


}
