/*
 * Lets the user pick one string from an array in a full-screen list dialog. onCreate binds the
 * array to a StringArrayAdapter and wires four listeners that all get this dialog: a row tap sends
 * messageWhat with the row index and string, the close icon and the cancel button send 4068, and
 * the sure button only dismisses. Each of them dismisses the dialog after acting.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.adapter.StringArrayAdapter;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;

public class ChooseMemberDialog extends BaseDialog {

    Handler handler;
    String[] items;
    private Button sureButton;
    private Button cancelButton;
    private ListView listView;
    private StringArrayAdapter adapter;
    private ImageView closeButton;
    private String titleText;
    private TextView titleView;
    /**
     * Given by the caller and used as the what of the row-tap message, so the handler can tell the
     * results of different lists apart.
     */
    int messageWhat;

    public ChooseMemberDialog(Context context, int theme, String[] items, String title, int messageWhat, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.items = items;
        this.messageWhat = messageWhat;
        this.titleText = title;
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
        closeButton = (ImageView) findViewById(R.id.button_right);
        sureButton = (Button) findViewById(R.id.surebutton);
        cancelButton = (Button) findViewById(R.id.canclebutton);
        this.titleView = (TextView) findViewById(R.id.title);
        // A null or empty title falls back to the setting string.
        if (!TextUtils.isEmpty(this.titleText)) {
            titleView.setText(this.titleText);
        } else {
            titleView.setText(getContext().getString(R.string.setting));
        }
        adapter = new StringArrayAdapter(getContext(), items);
        listView.setAdapter(adapter);
        closeButton.setOnClickListener(new ChooseMemberReturnListener(this));
        listView.setOnItemClickListener(new ChooseMemberItemClickListener(this));
        // The sure button sends nothing; only a row tap reports a choice.
        sureButton.setOnClickListener(new ChooseMemberDismissListener(this));
        cancelButton.setOnClickListener(new ChooseMemberCancelListener(this));
    }
}
