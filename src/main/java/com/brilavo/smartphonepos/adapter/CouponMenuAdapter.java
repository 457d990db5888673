/*
 * Backs a list of payment apps where each row shows an app name, a checkbox and an optional
 * discount label. Every row is first reset to unchecked with a hidden label and a zero left
 * margin. Then payInfos is scanned for an entry with the same app id. The first match checks the
 * box, fills the label from its remark and shifts the label right past the checkbox and the name.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class CouponMenuAdapter extends BaseAdapter {

    private Context context;
    private List<AppGeneralData.AppItemData> appItems;
    private List<PayAppInfoModel> payInfos;

    public CouponMenuAdapter(Context context, List<AppGeneralData.AppItemData> appItems, List<PayAppInfoModel> payInfos) {
        this.context = context;
        this.appItems = appItems;
        this.payInfos = payInfos;
    }
    @Override
    public int getCount() {
        // Row count follows appItems only; payInfos just marks which of those rows are selected.
        return appItems.size();
    }

    @Override
    public Object getItem(int i) {
        return appItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_coupon_menu_list, null);
        }

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        TextView discountTextView = (TextView) view.findViewById(R.id.discountTextView);

        //更新所有菜单Title
        nameTextView.setText(appItems.get(i).getApp_name());
        // A recycled row keeps the previous row's check, text, visibility and margin, so all four
        // are reset before matching.
        checkBox.setChecked(false);
        discountTextView.setText("");
        discountTextView.setVisibility(View.GONE);

        ViewGroup.MarginLayoutParams DisTxtViewLp = (ViewGroup.MarginLayoutParams) discountTextView.getLayoutParams();
        DisTxtViewLp.leftMargin = 0;

        //更新选中项内容
        for (PayAppInfoModel coupon: payInfos) {
            if (coupon.getApp_id().equals(appItems.get(i).getApp_id())) {
                checkBox.setChecked(true);
                String showTxt = coupon.getRemark();
                //优惠券配置使用数量大于0，且当次使用优惠券数量大于1才提示多张
                if (null != coupon.getMore() && coupon.getMore().size() > 0) {
                    // The count shown is the extra coupons in getMore() plus this one: with a
                    // getMore() list of size 2 the label reads the remark followed by a count of
                    // 3.
                    showTxt = String.format("%s(已使用%d个)", coupon.getRemark(), coupon.getMore().size() + 1);
                }
                discountTextView.setText(showTxt);
                discountTextView.setVisibility(View.VISIBLE);
                // measure(0, 0) uses unspecified specs, so each view reports its natural content
                // width. The margin is checkbox width + name width + 25 dp: at density 2 with
                // widths 48 and 120 it is 48 + 120 + 50 = 218 px.
                checkBox.measure(0, 0);
                nameTextView.measure(0, 0);
                DisTxtViewLp.leftMargin = checkBox.getMeasuredWidth() + nameTextView.getMeasuredWidth() + (int) (25 * AppData.screenDensity);
                // Only the first matching coupon fills the row.
                break;
            }
        }
        return view;
    }
}
