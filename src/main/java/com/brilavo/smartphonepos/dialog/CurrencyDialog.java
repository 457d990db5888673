/*
 * Full-screen dialog that lists the currencies saved in preferences and preselects one. onCreate
 * splits a "<br>"-separated list into rows and finds the row matching the last chosen currency.
 * That row's position becomes the adapter's start position. Row taps go to
 * CurrencyItemClickListener. The confirm button and the clear area both close the dialog and post
 * the constructor's message code.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.brilavo.smartphonepos.adapter.CurrencyAdapter;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;

import java.util.ArrayList;

public class CurrencyDialog extends BaseDialog implements View.OnClickListener {

    private View mClearLyt;
    private Button mSureBtn;
    private ListView listView;
    private CurrencyAdapter currencyAdapter;

    private Handler handler;
    private int msg;


    ArrayList<String> currencies;
    Context context;
    /**
     * msg is the what code posted to handler when either closing control is tapped. context is
     * kept for the preference reads and the adapter.
     */
    public CurrencyDialog(Context context, int theme, int msg,Handler handler) {
        super(context, theme);
        this.context=context;
        this.msg=msg;
        this.handler=handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surebutton:
            case R.id.clearLayout:

                // Both ids share this path. The dialog closes, then an empty message with code msg
                // is posted, with no currency attached.
                dismiss();
                handler.sendMessage(handler.obtainMessage(msg));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_currency);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);




        mClearLyt = findViewById(R.id.clearLayout);
        mSureBtn = (Button) findViewById(R.id.surebutton);

        mClearLyt.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.mListView);

        String array=PrefsStore.getString(context, "currency", "");
        String currency = PrefsStore.getString(context, "usedCurrency", "null");
        String oldcurrency=PrefsStore.getString(context, "currencySometime", "");
        // With nothing saved under "currencySometime", the match falls back to "usedCurrency",
        // whose default is the text "null".
        if(oldcurrency.length()<=0)
            oldcurrency=currency;
        currencies=new ArrayList<String>();
        int position=0;
        Logger.logInfo("chooseCurrency", array);
        // An empty stored list leaves currencies empty and position at 0. For "CNY<br>USD" with
        // oldcurrency "USD", the rows are CNY and USD and position becomes 1. If a value repeats,
        // the last match wins.
        if(array.length()> 0){
            String [] temp = array.split("<br>");

            for (int i = 0; i < temp.length; i++) {
                currencies.add(temp[i]);
                if(temp[i].equals(oldcurrency))
                    position=i;
            }
        }

        currencyAdapter=new CurrencyAdapter(context, currencies, position);

        listView.setAdapter(currencyAdapter);
        listView.setOnItemClickListener(new CurrencyItemClickListener(this));
    }
}
