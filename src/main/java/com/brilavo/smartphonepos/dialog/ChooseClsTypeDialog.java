/*
 * Shows the given class type list in a full-screen dialog that reuses the choose_member_dialog
 * layout, with the title always set to the setting string. The constructor only stores the list,
 * mode and handler. onCreate inflates the layout, binds the list to a ClsTypeNameAdapter, wires
 * the close icon, the list rows and both buttons to listener objects, and then sizes the title bar
 * to the screen.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.adapter.ClsTypeNameAdapter;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

/**
 * Full-screen dialog that lists class types through ClsTypeNameAdapter. Its four listeners get this
 * dialog and read its fields, so these fields stay package-visible.
 */
public class ChooseClsTypeDialog extends BaseDialog {

    List<ClsTypeModel> clsTypes;
    int selectionMode;
    Handler handler;
    private ListView listView;
    private Button sureButton;
    private Button cancelButton;
    private ImageView rightButton;
    private TextView titleView;
    private ClsTypeNameAdapter adapter;

    public ChooseClsTypeDialog(Context context, int theme, List<ClsTypeModel> list, int mode, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.clsTypes = list;
        // Not read in this class; it stays package-visible together with clsTypes and handler.
        this.selectionMode = mode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_member_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        listView = (ListView) findViewById(R.id.mListView);
        rightButton = (ImageView) findViewById(R.id.button_right);
        sureButton = (Button) findViewById(R.id.surebutton);
        cancelButton = (Button) findViewById(R.id.canclebutton);
        this.titleView = (TextView) findViewById(R.id.title);
        // The title does not change with the list or the mode; it always reads the setting string.
        titleView.setText(getContext().getString(R.string.setting));

        adapter = new ClsTypeNameAdapter(getContext(), clsTypes);
        listView.setAdapter(adapter);
        rightButton.setOnClickListener(new CloseClickListener(this));
        listView.setOnItemClickListener(new ItemSelectListener(this));
        sureButton.setOnClickListener(new ExitClickListener(this));
        cancelButton.setOnClickListener(new QuitClickListener(this));

        RelativeLayout rllayout = (RelativeLayout) findViewById(R.id.titleLayout);
        // Runs after setContentView so the title layout exists; its height is a screen-scaled
        // value from ScreenUtil with factor 0.075, written straight into the layout params.
        rllayout.getLayoutParams().height = ScreenUtil.scaleTextSize(getContext(), 0.075f);
    }

}
