package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages are a fixed list of views. Each view is added when its page is created and removed when it
 * is destroyed.
 */
public class MyPagerAdapter extends PagerAdapter {

    /**
     * 构造方法.
     */
    public MyPagerAdapter(Context context, List<View> views) {

        this.context = context;
        this.views = views;
    }

    /**
     * 返回个数.
     */
    public int getCount() {

        return views.size();
    }

    public boolean isViewFromObject(View arg0, Object arg1) {

        return arg0 == arg1;
    }

    public int getItemPosition(Object object) {

        // POSITION_NONE makes ViewPager drop and rebuild every page whenever notifyDataSetChanged
        // is called.
        return POSITION_NONE;
    }

    public void destroyItem(View arg0, int arg1, Object v) {

        ViewPager vp = (ViewPager) arg0;

        vp.removeView((View) v);
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {

        ViewPager vp = (ViewPager) arg0;

        // The same view instance is added and returned as the page key, and isViewFromObject
        // matches it by identity.
        vp.addView(views.get(arg1));

        return views.get(arg1);
    }

    /**
     * 上下文.
     */
    private Context context;

    /**
     * 视图列表.
     */
    private List<View> views;

}
