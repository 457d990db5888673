/*
 * Full-screen dialog listing coupon types in a checkable list and returning the selection to a
 * caller's Handler. onCreate builds selectionMap with one false entry per position in types and
 * hands the same map to CouponTypeAdapter, so the adapter, the item click listener and the confirm
 * listener all work on one shared state. Confirm reports the checked positions under resultWhat,
 * while the cancel button and the top-right image each get their own listener.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.adapter.CouponTypeAdapter;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.model.CouponAppResultData;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠权益选择对话框
 */
public class CouponTypeDialog extends BaseDialog {

    /**
     * Only stores the arguments; views and selectionMap are created in onCreate, so types must be
     * non-null before the dialog is shown.
     */
    public CouponTypeDialog(Context context, int theme, List<CouponAppResultData> coupons,
                            List<ClsTypeModel> types, int resultWhat, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.coupons = coupons;
        this.types = types;
        this.resultWhat = resultWhat;
        this.context = context;
    }
    private ListView listView;
    private ImageView rightImage;
    Handler handler;
    private Button sureButton;
    private Button cancelButton;

    List<CouponAppResultData> coupons;
    List<ClsTypeModel> types;
    Context context;
    //标题控件
    private TextView titleView;
    CouponTypeAdapter adapter;
    /**
     * Maps each position in types to its checked flag; shared with the adapter and listeners, so
     * its keys must stay 0 to types.size()-1.
     */
    Map<Integer,Boolean> selectionMap;

    int resultWhat;
    int itemCount;
    String label;

    /**
     * Ignored if called before onCreate has found titleView; onCreate also sets the params_setting
     * title, so a custom title must be set after showing.
     */
    public void setTitleText(String title){
        if(titleView != null)
            titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.choose_app_cou_type_dialog);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);

        listView = (ListView) findViewById(R.id.mListView);
        rightImage = (ImageView) findViewById(R.id.button_right);
        sureButton = (Button) findViewById(R.id.surebutton);
        cancelButton = (Button) findViewById(R.id.canclebutton);
        titleView = (TextView) findViewById(R.id.title);//标题文字
        titleView.setText(getContext().getString(R.string.params_setting));

        // Built fresh in onCreate, so a new dialog starts with every entry unchecked; e.g. three
        // types give {0:false, 1:false, 2:false}.
        selectionMap = new HashMap<>();
        selectionMap.clear();
        for(int i=0;i<types.size();i++){
            selectionMap.put(i,false);
        }
        adapter = new CouponTypeAdapter(getContext(),types,selectionMap);
        listView.setAdapter(adapter);

        // The top-right image uses its own cancel listener, separate from the cancel button's.
        rightImage.setOnClickListener(new CouponTypeCancelListener(this));

        listView.setOnItemClickListener(new CouponItemClickListener(this));

        sureButton.setOnClickListener(new CouponConfirmListener(this));

        cancelButton.setOnClickListener(new CouponCancelListener(this));
    }
}
