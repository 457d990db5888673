/*
 * Lets the user type a random value and start a main-key download with it. onViewCreated binds the
 * views, creates the loading dialog and then calls initView for layout adjustments. The confirm
 * button runs downloadMainKey, which checks the input, shows the dialog, stores the value in
 * GlobalTransData and starts TransService.doLoadMainKey with a listener bound to this fragment.
 * The hosting activity passes back-key events to onKeyDown, and refreshData sets the title through
 * titleInterface.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotro.sdk.tools.GlobalTransData;
import com.dorvotro.sdk.transactions.TransService;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;

public class DoDownLoadMYFragment extends BaseFragment implements View.OnClickListener{


    private EditText randomInput;
    private LinearLayout clearLayout;
    private Button sureButton;
    private LoadingDialog2 loadingDialog;
    MessageDialog inputHelper;
    private View lineView;
    private TextView titleView;


    /**
     * Does nothing until onViewCreated has built the dialog; a null message leaves the dialog's
     * current text in place.
     */
    private void showLoading(String message, boolean canCancel) {
        if(loadingDialog != null) {
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            if(message != null)
                loadingDialog.setMessage(message);
        }
    }

    /**
     * Because it checks isShowing, calling it when the dialog is hidden or was never built does
     * nothing.
     */
    final void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * These lifecycle overrides only defer to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Handed to DialogHelper along with the failure dialog when starting the download throws.
     */
    Handler downloadHandler = new DownloadMessageHandler(this);

    private void downloadMainKey(){
        // Input that is only whitespace trims to empty and is rejected like empty input, before
        // the loading dialog appears.
        String random = randomInput.getText().toString().trim();
        if(TextUtils.isEmpty(random)){
            showToast("随机数不能为空",0);
            return;
        }

        showLoading("密钥下载中",false);
        // The catch covers only exceptions thrown while storing the value or starting the call; it
        // hides the loading dialog and shows a failure message dialog.
        try {
            GlobalTransData.getInstance().setRandom(random);
            TransService.doLoadMainKey(getActivity(),new MainKeyLoadListener(DoDownLoadMYFragment.this));
        } catch (Exception e) {
            dismissLoading();
            DialogHelper.showMessageDialog("密钥下载失败", 2, getActivity(), downloadHandler);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Hides the loading dialog so it does not stay on screen after the fragment is destroyed.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dodownload_fragment, container, false);
    }

    @Override
    protected void initView(View view) {
        // Measuring with UNSPECIFIED gives the title's natural width, which becomes the line's
        // left margin so the line starts where the title ends.
        titleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.MarginLayoutParams	lp	= (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
        lp.leftMargin = titleView.getMeasuredWidth();
        sureButton.setBackgroundResource(FileUtils.getButtonStyleRes());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        randomInput = (EditText) view.findViewById(R.id.editTextView);
        clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);
        clearLayout.setOnClickListener(this);
        sureButton = (Button) view.findViewById(R.id.sureLoadButton);
        sureButton.setOnClickListener(this);
        lineView = (View) view.findViewById(R.id.lineView);
        titleView = (TextView) view.findViewById(R.id.itemTitView);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        // Must run last, since initView reads titleView, lineView and sureButton, which are
        // assigned above.
        initView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down event, and only while the child back stack has entries, pops
            // one entry and consumes the key. Repeats from a held key and an empty stack return
            // false, so the activity handles back.
            if (event.getRepeatCount() == 0 && getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }

        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle("密钥下载");
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id are ignored.
        switch (v.getId()){
            case R.id.clearLayout:
                randomInput.setText("");
                break;
            case R.id.sureLoadButton:
                downloadMainKey();
                break;
        }
    }
}
