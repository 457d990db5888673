/*
 * Collects a merchant's registration details (names, license number, phone, industry, location,
 * license validity dates) on the first of five sign-up screens, prefilling each field from
 * PrefsStore. Tapping industry or location first fetches a basic-info payload from the server;
 * parseBasicInfo turns that JSON into the location and industry models, and later taps open the
 * pickers. The pickers, the date dialogs and both network notifiers all report back through the
 * single authHandler. requestState records which request is in flight so that cancelling the
 * loading dialog can remove it from TaskManager.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.dialog.DateTimePickerDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.LocationChooserDialog;
import com.brilavo.smartphonepos.model.CitysModel;
import com.brilavo.smartphonepos.model.DistrictsModel;
import com.brilavo.smartphonepos.model.LocationModel;
import com.brilavo.smartphonepos.model.MctclsModel;
import com.brilavo.smartphonepos.model.ProvienceModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthFragment extends BaseFragment implements View.OnClickListener {
    private TextView industryView;
    LocationModel locationModel;
    MctclsModel industryModel;
    /**
     * Set to TYPE_INDUSTRY or TYPE_LOCATION on each tap, before any basic-info request starts, so
     * the tapped picker is known when the reply arrives.
     */
    int pickerType;
    private final int TYPE_INDUSTRY = 1;
    private final int TYPE_LOCATION = 2;
    /**
     * TYPE_START_DATE and TYPE_END_DATE share the values 1 and 2 with TYPE_INDUSTRY and
     * TYPE_LOCATION, so a bare int cannot tell a picker type from a date type.
     */
    private final int TYPE_START_DATE = 1;
    private final int TYPE_END_DATE = 2;
    private final int LOCATION_LEVELS = 24;
    private final int START_DATE_FIELD = 17;
    private final int END_DATE_FIELD = 18;
    /**
     * Both ids are loaded from PrefsStore in onViewCreated; clsId is replaced when an industry
     * with a detail type is chosen in onActivityResult.
     */
    String cityId,clsId;
    EditText mctNameEdit;
    EditText shopNameEdit;
    EditText licenseEdit;
    EditText phoneEdit;
    EditText locationDetailEdit;
    RadioGroup allInGroup;
    SimpleDateFormat dateFormat;
    TextView startDateView;
    TextView endDateView;
    private NetPingNotifier apiPoster;
    private NetDownloadNotifier apiLoader;
    private String uploadServer;
    private LoadingDialog2 loadingDialog;
    TextView locationView;
    /**
     * Holds 0 until requestBasicInfo sets it to TYPE_INDUSTRY; cancelPendingRequest does nothing
     * while it is 0.
     */
    int requestState = 0;

    /**
     * Maps a request state to the timestamp TaskManager uses as the task key. Only TYPE_INDUSTRY
     * has a task, owned by apiLoader; any other state yields 0.
     */
    private long taskIdFor(int state) {
        switch (state) {
            case TYPE_INDUSTRY:
                return apiLoader.getTimestamp();
            default:
                return 0L;
        }
    }

    /**
     * Checks isShowing so that it can be called whether or not the dialog is currently visible.
     */
    final void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The message is set after show(), and a null msg keeps whatever text the dialog last had.
     */
    private void showDialog(String msg) {
        if (loadingDialog != null) {
            loadingDialog.show();
            if (msg != null) {
                loadingDialog.setMessage(msg);
            }
        }
    }

    /**
     * Synchronized so that a cancel from the dialog's cancel listener cannot interleave with
     * another call on this fragment's monitor.
     */
    final synchronized void cancelPendingRequest() {
        if (requestState != 0) {
            long cancelTimestamp = taskIdFor(requestState);
            TaskManager.getInstance().removeByTimestamp(cancelTimestamp);
        }
    }

    /**
     * Shows the loading dialog and queues a GET for the basic-info payload. The sign is built in
     * three steps: the token map is encoded by ParamEncoder, hashed with MD5, and those bytes are
     * RSA-encrypted with the stored merchant public key and hex-encoded.
     */
    private void requestBasicInfo() {
        requestState = TYPE_INDUSTRY;
        showDialog(getResources().getString(R.string.get_info));
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String sign = ParamEncoder.encode(requestMap);
            sign = Crypto.md5(sign);
            byte[] buff = sign.getBytes();
            String s = Crypto.toHex(Crypto.rsaEncrypt(buff, PrefsStore.getString(getActivity(), "merchant_public_key", "")));
            params.add(new BasicNameValuePair("sign", s));
            HttpRequestTaskFactory request = new HttpRequestTaskFactory(params);
            // The token goes both into the sign and into the query string. The result reaches
            // authHandler through apiLoader, whose timestamp is what cancelPendingRequest removes.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/register/basic_info" + "?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, apiLoader, request);
        } catch (Exception e) {
            // Any failure while building the sign or the request closes the loading dialog, so the
            // user is not left with a spinner and no pending task.
            e.printStackTrace();
            dismissDialog();
        }
    }

    @Override
    public void refreshData() {
        // titleInterface is only set when a host provides it, so the title and button setup is
        // skipped rather than failing while it is absent.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.auth) + " 1/5");
            titleInterface.setRightClickListener(new AuthFinishListener(this));
            titleInterface.setRightButton(getString(R.string.xyb), new AuthSubmitListener(this));
        }
    }

    /**
     * Rebuilds both models from scratch. "citys" is a three-level object (province name, then city
     * name, then district name mapped to district id). "mctcls" is an array of [id, name, [[id,
     * name], ...]] entries. If a JSONException stops parsing partway, locationModel is already
     * non-null but industryModel may be unchanged, so onClick can fall back to another request.
     */
    protected void parseBasicInfo(String data) {
        locationModel = new LocationModel();
        try {
            JSONObject dataJSON = new JSONObject(data);
            uploadServer = dataJSON.getString("upload_server");
            // upload_server and the raw payment array are cached in PrefsStore before the trees
            // are parsed, so they survive even if a later part of the JSON fails.
            PrefsStore.putString(getActivity(), "upload_server",uploadServer);
            JSONArray paymentJSON = dataJSON.getJSONArray("payment");
            PrefsStore.putString(getActivity(), "payments",paymentJSON.toString());
            JSONObject cityJSON = dataJSON.getJSONObject("citys");
            Iterator<String> provinceItr = cityJSON.keys();
            locationModel.setName("citys");
            List<ProvienceModel> proviences = new ArrayList<ProvienceModel>();
            while (provinceItr.hasNext()) {
                String provinceName = provinceItr.next();
                JSONObject provinceJSON = cityJSON.getJSONObject(provinceName);
                ProvienceModel proviceModel = new ProvienceModel();
                proviceModel.setName(provinceName);
                Iterator<String> cityItr = provinceJSON.keys();
                List<CitysModel> citys = new ArrayList<CitysModel>();
                while (cityItr.hasNext()) {
                    String cityName = cityItr.next();
                    JSONObject cityJSON1 = provinceJSON.getJSONObject(cityName);
                    CitysModel citysModel = new CitysModel();
                    citysModel.setName(cityName);
                    Iterator<String> districtItr = cityJSON1.keys();
                    List<DistrictsModel> districts = new ArrayList<DistrictsModel>();
                    while (districtItr.hasNext()) {
                        String districtName = districtItr.next();
                        // District values are plain strings holding the district id, not nested
                        // objects, so getString is used here instead of getJSONObject.
                        String districtID = cityJSON1.getString(districtName);
                        DistrictsModel districtsModel = new DistrictsModel();
                        districtsModel.setId(districtID);
                        districtsModel.setName(districtName);
                        districts.add(districtsModel);
                    }
                    citysModel.setDistricts(districts);
                    citys.add(citysModel);
                }
                proviceModel.setCitys(citys);
                proviences.add(proviceModel);
            }
            locationModel.setCitys(proviences);

            industryModel = new MctclsModel();
            List<MctclsModel.TotalTypeModel> totalTypes = new ArrayList<MctclsModel.TotalTypeModel>();
            JSONArray mctclsJSON = dataJSON.getJSONArray("mctcls");
            // Each mctcls entry is read by position: index 0 is the id, index 1 the name, index 2
            // the array of detail types, each itself [id, name].
            for (int i = 0; i < mctclsJSON.length(); i++) {
                MctclsModel.TotalTypeModel totalTypeModel = new MctclsModel.TotalTypeModel();
                JSONArray totalTypeJSON = mctclsJSON.getJSONArray(i);
                String totalTypeId = totalTypeJSON.getString(0);
                String totalTypeName = totalTypeJSON.getString(1);
                JSONArray detailTypesJSON = totalTypeJSON.getJSONArray(2);
                totalTypeModel.setId(totalTypeId);
                totalTypeModel.setName(totalTypeName);
                List<MctclsModel.DetailTypes> detailTypes = new ArrayList<MctclsModel.DetailTypes>();
                for (int j = 0; j < detailTypesJSON.length(); j++) {
                    MctclsModel.DetailTypes detailType = new MctclsModel.DetailTypes();
                    JSONArray detailJSON = detailTypesJSON.getJSONArray(j);
                    String detailId = detailJSON.getString(0);
                    String detailName = detailJSON.getString(1);
                    detailType.setId(detailId);
                    detailType.setName(detailName);
                    detailTypes.add(detailType);
                }
                totalTypeModel.setDetailTypes(detailTypes);
                totalTypes.add(totalTypeModel);
            }
            industryModel.setTotalTypes(totalTypes);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick passes when starting IndustryChoiceActivity.
        switch (requestCode) {
            case 1:
                // -1 is Activity.RESULT_OK; a cancelled choice leaves the view and the stored ids
                // unchanged.
                if (-1 == resultCode) {
                    String result = data.getStringExtra("clsname");
                    // The result is split on "<br>". Two parts means only a top-level type was
                    // chosen: its name is shown but nothing is stored. Otherwise, for
                    // "10<br>Food<br>Bakery<br>20" the view shows "Bakery", and clsId and the
                    // stored clsid become "10,20".
                    String[] results = result.split("<br>");
                    if (results.length == 2) {
                        industryView.setText(results[0]);
                    } else {
                        industryView.setText(results[2]);
                        PrefsStore.putString(getActivity(), "clsName",results[2]);
                        PrefsStore.putString(getActivity(), "clsid",results[1]+ ","+results[3]);
                        clsId = results[1]+","+results[3];
                    }
                    // Switches the text from its hint-like colour to the normal text colour once
                    // any choice has been made.
                    industryView.setTextColor(getResources().getColor(R.color.sec_deep_txt_color));
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        Dialog dialog;
        switch (v.getId()) {
            case R.id.industry:
                pickerType = TYPE_INDUSTRY;
                // Both models must be present before either picker opens. Otherwise the basic-info
                // request is sent, and pickerType already says which picker was tapped.
                if (locationModel == null || industryModel == null) {
                    requestBasicInfo();
                } else {
                    Intent intent = new Intent(getActivity(),IndustryChoiceActivity.class);
                    intent.putExtra("mctcls",industryModel);
                    startActivityForResult(intent,1);
                }
                break;
            case R.id.location:
                pickerType = TYPE_LOCATION;
                if (locationModel == null || industryModel == null) {
                    requestBasicInfo();
                } else {
                    // The dialog receives the province list and reports the chosen location to
                    // authHandler rather than returning a value.
                    dialog = new LocationChooserDialog(getActivity(), R.style.dialogstyle2, LOCATION_LEVELS, locationModel.getCitys(), getString(R.string.location), authHandler);
                    dialog.show();
                }
                break;
            case R.id.start_date:
                // An empty field opens the picker at today's date in yyyy-MM-dd, while a filled
                // field opens it at the saved date.
                String startDate = startDateView.getText().toString();
                if (startDate.length() == 0) {
                    startDate = dateFormat.format(new Date());
                }
                // Start dates range from 1900 to next year. Both pickers answer on authHandler and
                // differ only by START_DATE_FIELD and END_DATE_FIELD.
                dialog = new DateTimePickerDialog(getActivity(), R.style.dialogstyle2, startDate, 1900, Calendar.getInstance().get(Calendar.YEAR) + 1, START_DATE_FIELD, true, authHandler);
                dialog.show();
                break;
            case R.id.end_date:
                String endDate = endDateView.getText().toString();
                if (endDate.length() == 0) {
                    endDate = dateFormat.format(new Date());
                }
                // 查询当前时间
                Calendar calendar = Calendar.getInstance();
                // End dates range from the current year to 2100, so an end date in a past year
                // cannot be picked.
                dialog = new DateTimePickerDialog(getActivity(), R.style.dialogstyle2, endDate, calendar.get(Calendar.YEAR), 2100, END_DATE_FIELD, true, authHandler);
                dialog.show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth, null, false);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the screen was opened during registration, Back goes on to MainGroupActivity and
        // reports the key as handled. Otherwise the activity just finishes and the key is reported
        // as unhandled.
        if (getArguments().getBoolean("register")) {
            Intent intent = new Intent(getActivity(), MainGroupActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both notifiers capture authHandler here; that field is initialised when the fragment is
        // constructed, so it already exists even though it is declared last.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        apiLoader = new NetDownloadNotifier(getActivity(), "AuthFragment", authHandler);
        apiPoster = new NetPingNotifier(getActivity(), "AuthFragment", authHandler);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // Cancelling the loading dialog goes through AuthCancelListener, which is given this
        // fragment.
        loadingDialog.setOnCancelListener(new AuthCancelListener(this));
        allInGroup = (RadioGroup) view.findViewById(R.id.rg_all_in);
        // This default of yes is immediately overridden by the stored bl_type below, so it matters
        // only if that line is changed.
        allInGroup.check(R.id.yes);
        mctNameEdit = ((EditText) view.findViewById(R.id.mct_name));
        shopNameEdit = ((EditText) view.findViewById(R.id.shop_name));
        licenseEdit = ((EditText) view.findViewById(R.id.lincense));
        phoneEdit = ((EditText) view.findViewById(R.id.phone));
        industryView = (TextView) view.findViewById(R.id.tv_industry);
        locationView = (TextView) view.findViewById(R.id.tv_location);
        locationDetailEdit = ((EditText) view.findViewById(R.id.tv_location_detail));
        licenseEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The key listener limits input to ASCII letters, digits, underscore and hyphen. Because
        // it is set after the input type, the listener and not TYPE_CLASS_NUMBER decides which
        // characters are accepted.
        licenseEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "_" + "-"));
        mctNameEdit.setText(PrefsStore.getString(getActivity(), "mct_name_re", ""));
        licenseEdit.setText(PrefsStore.getString(getActivity(), "bl_no", ""));
        shopNameEdit.setText(PrefsStore.getString(getActivity(), "shop_name", ""));
        locationView.setText(PrefsStore.getString(getActivity(), "cityName", ""));
        industryView.setText(PrefsStore.getString(getActivity(), "clsName", ""));
        locationDetailEdit.setText(PrefsStore.getString(getActivity(),"address",""));
        phoneEdit.setText(PrefsStore.getString(getActivity(), "shop_tel", ""));
        // A stored bl_type of "1", or no stored value, selects yes; any other stored value selects
        // no.
        allInGroup.check(PrefsStore.getString(getActivity(), "bl_type", "1").equals("1") ? R.id.yes : R.id.no);
        cityId = PrefsStore.getString(getActivity(), "cityid", "");
        clsId = PrefsStore.getString(getActivity(), "clsid", "");

        view.findViewById(R.id.industry).setOnClickListener(this);
        view.findViewById(R.id.location).setOnClickListener(this);
        view.findViewById(R.id.location_detail).setOnClickListener(this);
        startDateView = (TextView) view.findViewById(R.id.start_date);
        endDateView = (TextView) view.findViewById(R.id.end_date);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        // The date views are only overwritten when a stored date exists, so an empty preference
        // leaves the layout's own text in place.
        if (!TextUtils.isEmpty(PrefsStore.getString(getActivity(), "bl_sdate", ""))) {
            startDateView.setText(PrefsStore.getString(getActivity(), "bl_sdate", ""));
        }

        if (!TextUtils.isEmpty(PrefsStore.getString(getActivity(), "bl_edate", ""))) {
            endDateView.setText(PrefsStore.getString(getActivity(), "bl_edate", ""));
        }


        // The base class is called last, after every view and listener is bound, so any work it
        // does can rely on these fields being set.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Every dialog and network reply in this fragment reports to this one handler, which is given
     * the fragment itself.
     */
    Handler authHandler = new AuthHandler(this);
}
