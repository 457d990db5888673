/*
 * Full-screen list of text options, with an optional message above it. The constructor builds and
 * attaches the whole view at once. It hides the message when msg is null and the list when options
 * is null. Tapping a row reports the row view and index to the listener, if one was given, then
 * closes. Cancelling or tapping the clear area closes it without a callback.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.adapter.StringListAdapter;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;

public class OptionsDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private Context context;
    private String[] options;
    private String message;
    private ListView optionsList;
    private LinearLayout dismissArea;
    private TextView messageView;
    private OptionSelectListener listener;

    /**
     * options is varargs, so a call with no option strings gives an empty array, not null. The
     * list then shows with no rows; only an explicit null array hides it.
     */
    public OptionsDialog(Context context,OptionSelectListener listener,String msg, String... options) {
        super(context, R.style.dialogstyle2);
        this.listener=listener;
        this.message = msg;
        this.options = options;
        this.context = context;

        buildView();
    }

    private void buildView() {
    	
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.options_dialog_layout, null);
        messageView = (TextView) dialogLayout.findViewById(R.id.tv_message);
        optionsList = (ListView) dialogLayout.findViewById(R.id.lv_options);
        dismissArea = (LinearLayout) dialogLayout.findViewById(R.id.clearLayout);

        if (message == null) {
            messageView.setVisibility(View.GONE);
        }
        else {
            messageView.setText(this.message);
        }

        if (options == null) {
            optionsList.setVisibility(View.GONE);
        }
        else {
            optionsList.setAdapter(new StringListAdapter(this.getContext(), this.options));
            optionsList.setOnItemClickListener(this);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The inflated layout itself becomes the content, so the views found above are the ones
        // displayed.
        setContentView(dialogLayout);
        configureWindow();
        dismissArea.setOnClickListener(new OptionsCloseListener(this));
    }

    private void configureWindow() {

    	Window window = getWindow();
    	 WindowManager m = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
    	 m.getDefaultDisplay();

	    WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
	    lp.height = WindowManager.LayoutParams.FILL_PARENT;
	    window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> optionView, View selectedView, int selectedIndex, long id) {
        // The listener runs before dismiss, so it is called while the dialog is still showing.
        // With a null listener, a tap only closes the dialog.
        if (this.listener != null) 
            this.listener.onOptionSelected(selectedView, selectedIndex);
        OptionsDialog.this.dismiss();
    }

    /**
     * Callback for a chosen row. selectedIndex is that row's position in the options array.
     */
    public interface OptionSelectListener {
        public void onOptionSelected(View view, int selectedIndex);
    }


}
