/*
 * Shows and edits terminal settings: printer type, electronic signature, an mpos switch and a
 * self-tel field. onViewCreated binds the fields, creates a TradeManager on the fragment's shared
 * handler and registers click listeners. It then fills the option lists and current values through
 * loadSettingValues, puts a save button on the title bar and equalises the label widths. Clicking
 * a field opens a ChooseClsTypeDialog with that field's option list, a code (3, 5 or 6) and the
 * shared handler; the confirm action builds a SelectDialog on the same handler. More than eight
 * taps on the hidden button reveal the self-parameter row.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.cash.TradeManager;
import com.brilavo.smartphonepos.dialog.ChooseClsTypeDialog;
import com.brilavo.smartphonepos.dialog.SelectDialog;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.SecurePrefs;

import java.util.ArrayList;
import java.util.List;

public class SettingParamsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the most recent confirmation dialog built by onClick.
     */
    private SelectDialog confirmDialog;

    private TradeManager connectionManager;

    /**
     * Printer options; each name is a localized label and each value a numeric printer code that
     * is compared with AppData.printType.
     */
    List<ClsTypeModel> printTypes;

    List<ClsTypeModel> elecSignOptions;

    List<ClsTypeModel> mposOptions;

    EditText printTypeView;

    EditText elecSignView;

    EditText mposView;

    EditText selfTelView;

    private Button selfParamsButton;
    private RelativeLayout selfParamLayout;
    private View selfParamLine;
    /**
     * Counts taps on selfParamsButton; onClick clears it to 0 once it passes 8.
     */
    int tapCount;

    /**
     * These constants serve both as option values and as dialog codes; for example, 3 is the
     * fallback printer value, the signature "on" value and the printer dialog's code.
     */
    private final int paramOne = 1;
    private final int paramThree = 3;
    private final int paramFive = 5;
    private final int paramSix = 6;

    /**
     * A single handler is shared by all dialogs, the TradeManager and the tap timeout runnable.
     */
    Handler handler = new SettingParamsHandler(this);

    Runnable hideTapRunnable = new SettingParamsResetTask(this);

    /**
     * Must run after onViewCreated has bound the four EditTexts, because it writes into them.
     */
    private void loadSettingValues() {
        printTypes = new ArrayList<ClsTypeModel>();
        String[] printArray = getActivity().getResources().getStringArray(
                R.array.print_type);

        // Entries are matched by exact text; for example "USB打印" becomes the usb_printer label
        // with value 2. An entry matching none of the known texts gets the pad printer label and
        // value 3.
        for (String print : printArray) {
            int printType = paramThree;
            ClsTypeModel printTypeModel = new ClsTypeModel();
            printTypeModel.setName(print);

            if ("POS打印".equals(print)) {
                printTypeModel.setName(getString(R.string.pos_printer));
                printType = paramOne;
            } else if ("USB打印".equals(print)) {
                printTypeModel.setName(getString(R.string.usb_printer));
                printType = 2;
            } else if ("V5打印".equals(print)) {
                printTypeModel.setName(getString(R.string.v5_printer));
                printType = 7;
            } else if ("新国都打印".equals(print)) {
                printTypeModel.setName(getString(R.string.xgd_printer));
                printType = paramSix;
            } else if ("I9000打印".equals(print)) {
                printTypeModel.setName(getString(R.string.i9000_printer));
                printType = 8;
            } else if ("N900打印".equals(print)) {
                printTypeModel.setName(getString(R.string.n900_printer));
                printType = 10;
            } else if ("A920打印".equals(print)) {
                printTypeModel.setName(getString(R.string.a920_printer));
                printType = 13;
            } else if ("A90打印".equals(print)) {
                printTypeModel.setName(getString(R.string.a90_printer));
                printType = 14;
            } else {
                printTypeModel.setName(getString(R.string.pad_printer));
            }

            printTypeModel.setValue(printType);
            printTypes.add(printTypeModel);
        }

        // The mpos switch and the self-tel value are read from the SecurePrefs file
        // "sharedpreferencesName"; the printer selection comes from AppData.printType instead.
        SecurePrefs pre = new SecurePrefs(getActivity(), "sharedpreferencesName");
        int printType = AppData.printType;

        // Shows the first option whose value equals AppData.printType. Unmatched entries all carry
        // value 3, so the first of them wins. If nothing matches, the field keeps its previous
        // text.
        for (int pos = 0; pos < printTypes.size(); pos++) {
            if (printTypes.get(pos).getValue() == printType) {
                printTypeView.setText(printTypes.get(pos).getName());
                break;
            }
        }

        // The signature options are off (5) then on (3). The field reads "on" only when
        // AppData.elecSign is exactly 3; any other value shows off.
        elecSignOptions = new ArrayList<ClsTypeModel>();
        ClsTypeModel elecSignOptionModel = new ClsTypeModel();
        elecSignOptionModel.setName(getString(R.string.elec_sign_off));
        elecSignOptionModel.setValue(paramFive);
        elecSignOptions.add(elecSignOptionModel);
        elecSignOptionModel = new ClsTypeModel();
        elecSignOptionModel.setName(getString(R.string.elec_sign_on));
        elecSignOptionModel.setValue(paramThree);
        elecSignOptions.add(elecSignOptionModel);

        if (AppData.elecSign == paramThree)
            elecSignView.setText(getString(R.string.elec_sign_on));
        else
            elecSignView.setText(getString(R.string.elec_sign_off));

        // Index 0 is on (1) and index 1 is off (0); an unset preference defaults to 1 and so
        // displays on.
        mposOptions = new ArrayList<ClsTypeModel>();
        ClsTypeModel mposOptionModel = new ClsTypeModel();
        mposOptionModel.setName(getString(R.string.switch_on));
        mposOptionModel.setValue(paramOne);
        mposOptions.add(mposOptionModel);
        mposOptionModel = new ClsTypeModel();
        mposOptionModel.setName(getString(R.string.switch_off));
        mposOptionModel.setValue(0);
        mposOptions.add(mposOptionModel);

        if (pre.getInt("mposElecManager", paramOne) == paramOne)
            mposView.setText(mposOptions.get(0).getName());
        else
            mposView.setText(mposOptions.get(1).getName());

        // Shows an empty string when the key was never saved.
        selfTelView.setText(pre.getString("selfTelmilno", ""));
    }

    @Override
    public void refreshData() {
        // Sets the title only when a TitleInterface is attached.
        if (titleInterface != null)
            titleInterface.setTitle(getString(R.string.setting));
    }

    @Override
    protected void initView(View view) {
        TextView txt_print = (TextView) view.findViewById(R.id.printTextItem);
        TextView txt_elec = (TextView) view.findViewById(R.id.elecTextItem);
        TextView txt_mpos = (TextView) view.findViewById(R.id.mposTextItem);
        TextView txt_selftel = (TextView) view.findViewById(R.id.selfTelTextView);

        // measure(0, 0) passes UNSPECIFIED specs, giving the mpos label's natural width. The other
        // three labels adopt that width so their fields line up; the new widths take effect at the
        // next layout pass.
        txt_mpos.measure(0, 0);
        txt_print.getLayoutParams().width = txt_mpos.getMeasuredWidth();
        txt_elec.getLayoutParams().width = txt_mpos.getMeasuredWidth();
        txt_selftel.getLayoutParams().width = txt_mpos.getMeasuredWidth();
    }


    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the branches that return early; only the cases that break reach show().
        Dialog dialog = null;
        switch (v.getId()) {
            // The three selection dialogs receive the same handler and differ only in their list
            // and the code passed with it (3, 5 or 6).
            case R.id.printTypeView:
                dialog = new ChooseClsTypeDialog(getActivity(),
                        R.style.dialogstyle2, printTypes, paramThree,
                        handler);
                break;
            case R.id.elecSignEditText:
                dialog = new ChooseClsTypeDialog(getActivity(),
                        R.style.dialogstyle2, elecSignOptions, paramFive,
                        handler);
                break;
            case R.id.mposEditText:
                dialog = new ChooseClsTypeDialog(getActivity(),
                        R.style.dialogstyle2, mposOptions, paramSix,
                        handler);
                break;


            case R.id.canButton:
                getActivity().finish();
                return;

            case R.id.queding:
            case 280:
                confirmDialog = new SelectDialog(getActivity(), R.style.dialogstyle2, handler);
                confirmDialog.setSpannedContent(getString(R.string.confirm), null, true);
                dialog = confirmDialog;
                break;

            case R.id.selfParamsButton:
                // The ninth tap in a row makes the count exceed 8, which reveals the row and the
                // line and restarts the count.
                tapCount++;
                if (tapCount > 8) {
                    tapCount = 0;
                    selfParamLayout.setVisibility(View.VISIBLE);
                    selfParamLine.setVisibility(View.VISIBLE);
                }

                // Removing and then reposting restarts the 500 ms delay on every tap, so the
                // runnable only runs after a 500 ms pause in tapping.
                handler.removeCallbacks(hideTapRunnable);
                handler.postDelayed(hideTapRunnable, 500);
                return;
            default:
                // Any other view opens no dialog.
                return;
        }

        dialog.show();

    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.setting_params_fragment,
                container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {
        super.onSaveInstanceState(arg0);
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

        printTypeView = (EditText) view.findViewById(R.id.printTypeView);
        elecSignView = (EditText) view.findViewById(R.id.elecSignEditText);
        mposView = (EditText) view.findViewById(R.id.mposEditText);
        selfTelView = (EditText) view.findViewById(R.id.selfTelEditText);
        selfParamsButton = (Button) view.findViewById(R.id.selfParamsButton);
        selfParamLayout = (RelativeLayout) view.findViewById(R.id.selfParamLayout);
        selfParamLine = (View) view.findViewById(R.id.selfParamLine);
        // The TradeManager is given the same handler as the dialogs.
        connectionManager = new TradeManager(getActivity(), handler);

        SharedPreferences sp = getActivity().getSharedPreferences("mySharepreferenceName",
                Context.MODE_PRIVATE);

        printTypeView.setOnClickListener(this);
        elecSignView.setOnClickListener(this);
        // Under SettingParamsActivity this hides the title fragment's extra views.
        titleInterface.setLeftVisible(false);
        mposView.setOnClickListener(this);
        selfParamsButton.setOnClickListener(this);

        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        // Fills the option lists that the click handlers pass to the dialogs.
        loadSettingValues();

        // Under SettingParamsActivity, setRightButton adds this save action as a white text button
        // on the title fragment.
        titleInterface.setRightButton("保存", new SettingParamsSaveListener(
                SettingParamsFragment.this));

        // Equalises the label widths last, once the views are bound and filled.
        initView(view);
    }
}
