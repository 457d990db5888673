/*
 * Lets the user choose which currencies are enabled and which one is in use, and stores both
 * through PrefsStore. When the view is created, the options come from one of three places. If
 * multiCurrency is off, they are a single entry from the rmb string resource. Otherwise they come
 * from a server list cached under sevCurrencyInfo. If that cache is missing or cannot be parsed, a
 * delayed server request is made instead, and processMessage parses and caches its reply.
 * refreshList turns the saved preferences into checked flags for a CurrencyAdapter, list taps edit
 * those flags, and confirm writes the selection back and finishes the activity.
 */
package com.brilavo.smartphonepos.ui.consume.currency;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.StatusNotifier;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.CurrencyInfoModel;
import com.brilavo.smartphonepos.model.CurrencyItemModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.CurrencyAdapter;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;

import cz.msebera.android.httpclient.NameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManagerCurrencyFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private Button confirmButton;
    private LoadingDialog2 loadingDialog;
    /**
     * Labels read from the saved currency preference; refreshList rebuilds this list.
     */
    List<String> currencyNames;
    /**
     * One flag per entry of items, true when that currency is enabled; it is passed to the adapter
     * and edited by ItemSelectListener.
     */
    ArrayList<Boolean> checked = null;
    /**
     * Labels of the offered currencies in the form name,code sign; refreshList runs only once this
     * is set.
     */
    private String[] items;
    /**
     * Reply codes given to StatusNotifier; processMessage switches on them.
     */
    private final int msgLoaded = 0x1001;
    private final int msgLoadFailed = 0x1002;
    private final int msgError = 0x1003;
    CurrencyAdapter adapter;
    private StatusNotifier requestHandler;
    private int loading = 0;
    private final int singleChoice = 1;

    /**
     * The dialog is shown before cancelable and the message are applied; nothing happens until
     * onViewCreated has built it.
     */
    private void showLoading(String msg, boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.show();
            loadingDialog.setCancelable(cancelable);
            if (msg != null)
                loadingDialog.setMessage(msg);
        }
    }

    /**
     * Does nothing when the dialog is not showing, so replies that arrive without a visible dialog
     * are harmless.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The currency preference holds the enabled labels joined by <br>, and usedCurrency holds the
     * label in use. Callers run this method only once items is set, and when no list has been
     * saved it reads items[0], so items must not be empty in that case.
     */
    private void refreshList() {
        if (currencyNames == null) {
            currencyNames = new ArrayList<>();
        } else {
            currencyNames.clear();
        }

        if (checked == null) {
            checked = new ArrayList<>();
        } else {
            checked.clear();
        }

        String customCurrency = PrefsStore.getString(getActivity(), "currency", "");
        String choiceCurrency = PrefsStore.getString(getActivity(), "usedCurrency", "null");

        if (!AppData.logOff)
            Logger.logInfo("curr currency", customCurrency + "   choose:" + choiceCurrency);

        int currentId = 0;
        String[] arrays = null;
        // With no saved list, only entries equal to items[0] are enabled: items {A,B} gives
        // checked {true,false}, and currentId stays 0.
        if (customCurrency.length() <= 0) {
            currencyNames.add(items[0]);

            checked = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                checked.add(items[0].equals(items[i]) ? true : false);
            }
        } else {
            // For example, the saved string A<br>C with items {A,B,C} gives checked
            // {true,false,true}; saved labels that are not in items are ignored.
            arrays = customCurrency.split("<br>");
            for (String currency : arrays) {
                currencyNames.add(currency);
            }
            checked = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                checked.add(i, false);
                for (int k = 0; k < currencyNames.size(); k++) {
                    if (currencyNames.get(k).equals(items[i])) {
                        checked.set(i, true);
                    }
                }
                // currentId is the index of the saved in-use label; if no label matches, it stays
                // 0.
                if (items[i].equals(choiceCurrency)) {
                    currentId = i;
                }
            }
        }


        adapter = new CurrencyAdapter(getActivity(), items, checked, currentId);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);


        // Scrolls to the first enabled entry; if no entry is enabled, no scroll is requested.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                listView.setSelection(i);
                break;
            }
        }
    }

    /**
     * Sends a request to serverUrl plus /country and a query built from an empty parameter map.
     * The StatusNotifier is created once and reused; it posts msgLoaded, msgLoadFailed or msgError
     * to the fragment's handler. Exceptions are only printed.
     */
    final void fetchCurrencies() {
        loading = 1;

        List<NameValuePair> aHeaders = ParamListFactory.create();

        if (requestHandler == null) {
            requestHandler = new StatusNotifier(getActivity(), "currencyChoiceFragment",
                    msgLoaded,
                    msgLoadFailed,
                    msgError, handler);
        }


        try {

            HashMap<String, String> params = new HashMap<String, String>();

            ServerRequest req = new ServerRequest(getActivity(), params, null);

            HttpRequestTaskFactory requestFactory = new HttpRequestTaskFactory(aHeaders);

            TaskManager.getInstance().submit(
                    getActivity(),
                    AppData.serverUrl + "/country?" + req.buildQueryString(), 0,
                    requestHandler,
                    requestFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshData() {
        // The title comes from the currency_manager string resource.
        titleInterface.setTitle(getString(R.string.currency_manager));
    }

    @Override
    protected void processMessage(Message msg) {
        // All three request outcomes fall through to refreshList at the end when items exist.
        // Unknown codes return without redrawing.
        switch (msg.what) {

            case msgLoaded:
                loading = 0;
                hideLoading();

                String resJson = msg.obj.toString();

                if (resJson != null) {
                    CurrencyInfoModel resInfo = null;
                    try {
                        // If parsing fails, resInfo stays null, so the reply is ignored and the
                        // list is drawn from whatever items already holds.
                        resInfo = AppData.gson.fromJson(resJson, CurrencyInfoModel.class);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    if (resInfo != null && resInfo.getData() != null && resInfo.getData().size() > 0) {
                        // The raw data list is cached as JSON, so later visits read it in
                        // onViewCreated instead of asking the server again.
                        PrefsStore.putString(getActivity(), "sevCurrencyInfo", AppData.gson.toJson(resInfo.getData()));

                        if (currencyNames == null) {
                            currencyNames = new ArrayList<>();
                        } else {
                            currencyNames.clear();
                        }

                        if (checked == null) {
                            checked = new ArrayList<>();
                        } else {
                            checked.clear();
                        }

                        List<String> aRes = new ArrayList<>();

                        // Builds labels such as Dollar,USD $ from name Dollar, code USD and sign
                        // $. This must match the format used in onViewCreated, because saved
                        // preferences are matched against these labels.
                        for (CurrencyItemModel item : resInfo.getData()) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(item.getCurrency_name());
                            sb.append(",");
                            sb.append(item.getCurrency());
                            sb.append(" ");
                            sb.append(item.getCurrency_sign());
                            aRes.add(sb.toString());
                            sb.delete(0, sb.length());

                        }

                        items = aRes.toArray(new String[aRes.size()]);
                    }
                } else {
                    return;
                }

                break;
            // Failure and error only close the dialog; the list is still drawn from items if any
            // are set.
            case msgLoadFailed:
            case msgError:

                loading = 0;
                hideLoading();
                break;
            default:
                return;
        }

        if (items != null)
            refreshList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            StringBuffer sb = new StringBuffer("");
            String[] currencys = items;
            // Requires items and the adapter to exist; the adapter's selected position indexes
            // items directly.
            PrefsStore.putString(getActivity(), "usedCurrency", currencys[adapter.getSelectedPosition()]);
            for (int i = 0; i < checked.size(); i++) {
                if (checked.get(i)) {
                    sb.append(currencys[i]);
                    sb.append("<br>");
                }
            }
            if (sb.length() > 0) {
                // Drops the trailing <br>, which is 4 characters: flags {true,false,true} over
                // {A,B,C} build A<br>C<br>, and A<br>C is saved.
                sb.delete(sb.length() - 4, sb.length());
            }
            // If nothing is checked, an empty string is saved; refreshList treats that as no saved
            // list and enables the first entry.
            PrefsStore.putString(getActivity(), "currency", sb.toString());
            getActivity().finish();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_currency_choice, container, false);
    }

    @Override
    public void onDestroy() {
        items = null;
        if (currencyNames != null) {
            currencyNames.clear();
        }
        currencyNames = null;
        if (checked != null) {
            checked.clear();
        }
        checked = null;

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View vHeader = view.findViewById(R.id.header);
        // The header view from the layout is hidden on this screen.
        vHeader.setVisibility(View.GONE);

        confirmButton = (Button) view.findViewById(R.id.confirm);
        confirmButton.setText(getString(R.string.finish));
        confirmButton.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.listview);

        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // Every call to showLoading here passes false, so this listener is reached only if
        // cancelable is changed elsewhere.
        loadingDialog.setOnCancelListener(new CancelListener(this));

        currencyNames = new ArrayList<>();
        // Without multiCurrency, a single fixed entry is offered and no request is made.
        if (AppData.multiCurrency) {
            String customCurrencyInfo = PrefsStore.getString(getActivity(), "sevCurrencyInfo", "");
            // The cached server list is used first; a request is made only when the cache is empty
            // or fails to parse.
            if (customCurrencyInfo.length() > 0) {
                List<CurrencyItemModel> aCurrencys = null;
                try {
                    Type listType = new CurrencyListTypeToken(this).getType();

                    aCurrencys = AppData.gson.fromJson(customCurrencyInfo, listType);

                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                if (aCurrencys != null) {
                    List<String> aRes = new ArrayList<>();

                    for (CurrencyItemModel item : aCurrencys) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(item.getCurrency_name());
                        sb.append(",");
                        sb.append(item.getCurrency());
                        sb.append(" ");
                        sb.append(item.getCurrency_sign());
                        aRes.add(sb.toString());
                        sb.delete(0, sb.length());
                    }

                    items = aRes.toArray(new String[aRes.size()]);
                    aRes.clear();
                } else {

                    showLoading(getString(R.string.waitting), false);
                    // The request is posted 300 ms later on the fragment's handler, with the
                    // loading dialog already on screen; the reply then fills items and draws the
                    // list.
                    this.handler.postDelayed(new FetchRunnable(this), 300);
                }
            } else {
                showLoading(getString(R.string.waitting), false);
                // Same delayed start as above; this runnable also just calls fetchCurrencies.
                this.handler.postDelayed(new RetryFetchRunnable(this), 300);
            }
        } else {

            items = new String[]{getString(R.string.rmb)};
        }

        // While a request is pending, items stays null on a new fragment, so the list is drawn
        // only after the reply arrives.
        if (items != null)
            refreshList();


        // Taps edit checked and redraw the adapter, and rows exist only after refreshList has
        // created both.
        listView.setOnItemClickListener(new ItemSelectListener(this));
    }
}
