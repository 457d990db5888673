/*
 * Hosts the app's title bar: a left button, centred text or an image, a right image button, an
 * extra left area, and a replaceable custom view on the right. onAttach requires the host activity
 * to implement TitleInterface. onViewCreated looks up the child views and applies sizes scaled by
 * ScreenUtil and ScreenSizes. Some setters check for null views, but setLeftButtonIcon, the
 * right-button setters, addColoredTextButton, addIconButton and addExtraLeftView dereference them
 * directly, so those must be called only after onViewCreated. Once addColoredTextButton or
 * addIconButton has removed rightButton from the bar, later right-button setters change a view
 * that is no longer shown.
 */
package com.brilavo.smartphonepos.ui.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

public class TitleFragment extends Fragment {
    private Button leftButton;
    private ImageButton rightButton;
    private TextView titleView;
    private TitleInterface titleInterface;

    private LinearLayout titleLayout;

    /**
     * Holds the views added by addExtraLeftView; its measured width counts toward the title
     * margins.
     */
    private LinearLayout extraLeftLayout;

    private View includeView;

    private ImageView imageView;

    /**
     * Current custom view on the right. Each addColoredTextButton or addIconButton call replaces
     * it, and the field still points to it after removeExtraView.
     */
    private LinearLayout extraView;

    /**
     * Title text size and bar height come from ScreenUtil.scaleTextSize with factors 0.031 and
     * 0.087. The left and right buttons get horizontal padding only, set from
     * ScreenSizes.getTinySize.
     */
    private void applyTitleMetrics(View root) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(),0.031f));
        int padding = (int)ScreenSizes.getTinySize(getActivity());
        leftButton.setPadding(padding, 0, padding, 0);
        rightButton.setPadding(padding, 0, padding, 0);
        int titleh = ScreenUtil.scaleTextSize(getActivity(),0.087f);
        includeView.getLayoutParams().height =  titleh;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Failing fast at attach turns a host without TitleInterface into a ClassCastException
            // that names the activity.
            titleInterface = (TitleInterface) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TitleInterface");
        }

    }

    public void removeExtraView(){
        // includeView must be a RelativeLayout, and the view must already be created.
        RelativeLayout layout = (RelativeLayout)includeView ;
        if(extraView != null){
            layout.removeView(extraView);
        }
    }

    public void setTitleBackgroundColor(int color){
        // Calls made before onViewCreated are silently ignored here and in setTitlePadding.
        if(titleLayout != null){
            titleLayout.setBackgroundColor(color);
        }
    }

    public void setTitlePadding(int left,int top,int right,int botton){
        if(titleLayout != null){
            titleLayout.setPadding(left,top,right,botton);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.title_fragment, null);
    }

    public void adjustTitleMargins() {
        // Measuring with a zero spec (UNSPECIFIED) gives each view's natural width before layout
        // has run.
        leftButton.measure(0, 0);
        extraLeftLayout.measure(0, 0);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        Logger.logDebug("titlePadding",leftButton.getMeasuredWidth()+"  "+extraLeftLayout.getMeasuredWidth()+" "+param.leftMargin);
        // Both margins get the same sum so the text stays centred. For example, a 48px left button
        // plus a 0px extra area gives 48px on each side.
        param.leftMargin = leftButton.getMeasuredWidth() + extraLeftLayout.getMeasuredWidth();
        param.rightMargin = leftButton.getMeasuredWidth() + extraLeftLayout.getMeasuredWidth();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(),0.031f));
        int titleh = ScreenUtil.scaleTextSize(getActivity(),0.087f);
        includeView.getLayoutParams().height =  titleh;
        Logger.logDebug("titlePadding",param.leftMargin+"  ");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(getActivity(),0.031f));
        titleh = ScreenUtil.scaleTextSize(getActivity(),0.087f);
        includeView.getLayoutParams().height =  titleh;
        // Asks for a new layout so the changed margins and height take effect.
        titleView.requestLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        leftButton = (Button) view.findViewById(R.id.leftButton);
        titleView = (TextView) view.findViewById(R.id.titleView);
        rightButton = (ImageButton) view.findViewById(R.id.rightButton);
        extraLeftLayout = (LinearLayout) view.findViewById(R.id.extraLeftLayout);
        titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
        includeView = view.findViewById(R.id.inclueView);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        // A positive titleTopPadding sets only top padding, and zeroes any left, right or bottom
        // padding.
        if (AppData.titleTopPadding > 0) {
            titleLayout.setPadding(0, AppData.titleTopPadding, 0, 0);
        }
        // This must follow the lookups above, because it reads titleView, both buttons and
        // includeView.
        applyTitleMetrics(view);
        super.onViewCreated(view, savedInstanceState);
    }

    public void setTitleVisible(boolean visible) {
        if (null != includeView) {
            if (visible) {
                includeView.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the whole bar from the layout, so it takes no space.
                includeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取到资源文件，注意imageResourceId不可为空，否则不创建图片。
     *
     * @param imageResourceId
     */
    public void setTitleImage(int imageResourceId) {
        // Zero is never a valid resource id, so nothing changes. The text stays hidden until
        // setTitleText receives non-empty text.
        if (imageResourceId != 0) {
            // 隐藏titleView，显示imageView
            titleView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(imageResourceId);
        }
    }

    public void setTitleText(String text) {
        // Null or empty text is ignored, leaving whatever text or image was shown before.
        if (!TextUtils.isEmpty(text)) {
            // 隐藏imageView，显示titleView
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
            imageView.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonIcon(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        leftButton.setCompoundDrawables(drawable, null, null, null);
    }

    public void setLeftButtonClickListener(View.OnClickListener l) {
        if (null != leftButton) {
            leftButton.setOnClickListener(l);
        }
    }

    public void setLeftButtonVisible(boolean visible) {
        if (null != leftButton) {
            leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        }
    }


    /**
     * Each right-button setter here also makes the button visible as a side effect.
     */
    public void setRightButtonIcon(int resId, View.OnClickListener l) {
        rightButton.setImageResource(resId);
        rightButton.setOnClickListener(l);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonImage(int id) {
        if (null != rightButton) {
            rightButton.setImageResource(id);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void setRightButtonBackground(int id) {
        rightButton.setBackgroundResource(id);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonClickListener(View.OnClickListener l) {
        rightButton.setOnClickListener(l);
        rightButton.setVisibility(View.VISIBLE);

    }

    public void addWhiteTextButton(String text, View.OnClickListener l) {
        // Delegates to addColoredTextButton with the white_bg color resource.
        addColoredTextButton(text, getResources().getColor(R.color.white_bg), l);
    }

    public void addColoredTextButton(String text, int color, View.OnClickListener l) {
        RelativeLayout layout = (RelativeLayout) includeView;
        // Only one custom right view exists at a time; the previous one is removed first.
        if (extraView != null) {
            layout.removeView(extraView);
        }
        extraView = new LinearLayout(getActivity());
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextColor(color);
        // getTextSize is in pixels, so dividing by density gives dp to match the left button. For
        // example, 42px at density 3.0 gives 14dp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, leftButton.getTextSize() / AppData.screenDensity);
        extraView.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        extraView.setBackgroundResource(R.drawable.effect_style);
        extraView.setGravity(Gravity.CENTER);
        // 15dp is converted to pixels, so density 3.0 gives 45px on each side.
        extraView.setPadding((int) (15 * AppData.screenDensity), 0,
                (int) (15 * AppData.screenDensity), 0);
        extraView.setGravity(Gravity.CENTER);
        extraView.setPadding((int) (15 * AppData.screenDensity), 0,
                (int) (15 * AppData.screenDensity), 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pinned to the right edge at full bar height, in the place of the removed rightButton.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.removeView(rightButton);
        layout.addView(extraView, lp);
        // addIconButton uses the same id, so whichever view is current carries it.
        extraView.setId(0x118);
        extraView.setOnClickListener(l);
    }

    public void addIconButton(String imgName, View.OnClickListener l) {
        RelativeLayout layout = (RelativeLayout) includeView;
        if (extraView != null) {
            layout.removeView(extraView);
        }
        extraView = new LinearLayout(getActivity());
        ImageView img = new ImageView(getActivity());
        // The first substring that matches picks the drawable, in this order. With no match the
        // image stays empty, and a null imgName throws.
        if (imgName.indexOf("web_img_qcode") != -1) {
            img.setImageResource(R.drawable.web_img_qcode);
        } else if (imgName.indexOf("web_img_eye") != -1) {
            img.setImageResource(R.drawable.web_img_eye);
        } else if (imgName.indexOf("web_img_sx") != -1) {
            img.setImageResource(R.drawable.web_img_sx);
        } else if (imgName.indexOf("sr_10th") != -1) {
            img.setImageResource(R.drawable.img_title_rigth_sr_10th);
        }
        extraView.addView(img, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        extraView.setBackgroundResource(R.drawable.effect_style);
        extraView.setGravity(Gravity.CENTER);
        extraView.setPadding((int) (15 * AppData.screenDensity), 0,
                (int) (15 * AppData.screenDensity), 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.removeView(rightButton);
        layout.addView(extraView, lp);
        extraView.setId(0x118);
        // A name containing "home" gets the icon but no click listener.
        if (imgName.indexOf("home") == -1) {
            extraView.setOnClickListener(l);
        }

    }

    public void addExtraLeftView(View view, View.OnClickListener l) {
        // Views accumulate across calls because nothing clears this layout. The listener is set on
        // the whole area and replaces any earlier one.
        extraLeftLayout.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        extraLeftLayout.setOnClickListener(l);
        extraLeftLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Shows or hides the custom right view and rightButton together.
     */
    public void setExtraViewsVisible(boolean visible) {
        if (null != extraView) {
            if (visible) {
                extraView.setVisibility(View.VISIBLE);
            } else {
                extraView.setVisibility(View.GONE);
            }

        }
        if (null != rightButton) {
            if (visible) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }

    }
}
