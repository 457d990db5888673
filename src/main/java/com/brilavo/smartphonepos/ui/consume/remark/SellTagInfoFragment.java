/*
 * Edits a free-text remark inside AddRemarkActivity. onViewCreated configures the title through
 * titleInterface, including a Save button wired to SaveRemarkClickListener, builds a loading
 * dialog and prefills the input from the "content" argument. SaveRemarkClickListener later reads
 * inputEditText directly. onDestroy drops any tasks registered with TaskManager under this
 * fragment's tag.
 */
package com.brilavo.smartphonepos.ui.consume.remark;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

public class SellTagInfoFragment extends BaseFragment implements View.OnClickListener {

    private LoadingDialog2 dialog;

    /**
     * Key under which this fragment's tasks are registered with TaskManager, so that onDestroy can
     * remove them.
     */
    private final String tag = "SellTagInfoFragment";

    private final int modeFirst = 1;
    private final int modeSecond = 2;

    private FrameLayout contentLayout;

    private TextView tipView;

    private final int fixedHeight = 296;

    /**
     * Package-private so that SaveRemarkClickListener can read the entered text when Save is
     * tapped.
     */
    EditText inputEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root width and height attributes are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_sell_tag_layout, null);

        return view;
    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        titleInterface.setBackVisible(true);
        titleInterface.setLeftVisible(false);

        contentLayout = (FrameLayout) view.findViewById(R.id.contentLayout);

        inputEditText = (EditText) view.findViewById(R.id.inputEditText);
        tipView = (TextView) view.findViewById(R.id.textTipView1);

        float sysFont = getResources().getDimension(R.dimen.login_txt_size);

        float bigFont = AppData.fontScale;

        sysFont = getResources().getDimension(R.dimen.login_txt_size2);
        bigFont = AppData.fontScale;

        if (AppData.adaptiveTextSize) {
            bigFont = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
            bigFont = ScreenUtil.scaleTextSize(getActivity(), 0.043f);
        }

        Typeface face = AppData.typeface;

        dialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        dialog.setOnCancelListener(new RemarkCancelListener(this));

        titleInterface.setTitle(getString(R.string.add_remark));
        // The title's right button becomes Save; tapping it returns the text and finishes the
        // activity.
        titleInterface.setRightButton(getString(R.string.save), new SaveRemarkClickListener(this));

        initView(view);

       // Runs after inputEditText has been looked up, because loadContent writes into it.
       loadContent();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 加载内容
     */
    private void loadContent() {
        // Fills the editor with the "content" argument and places the cursor after the last
        // character, so "abc" leaves the cursor at 3. Missing arguments or a missing content value
        // leave the editor empty, and any exception is only printed.
        try {
            if (getArguments() != null) {
                String content = getArguments().getString("content");

                if (content != null) {
                    inputEditText.setText(content);

                    inputEditText.setSelection(inputEditText.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by RemarkHandler for each message; no message code has a case, so every message is
     * ignored.
     */
    final void handleHandlerMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    public void refreshData() {

    }

    /**
     * Created when the fields are initialised, which binds it to the looper of the thread that
     * constructs the fragment.
     */
    private Handler messageHandler = new RemarkHandler(this);

    @Override
    public void onDestroy() {
        // Removes the tasks registered with TaskManager under this fragment's tag before the
        // superclass teardown.
        TaskManager.getInstance().removeByKey(tag);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
