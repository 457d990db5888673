/*
 * Serves a fixed list of prebuilt views as pager pages. instantiateItem adds the view at a
 * position to the pager and returns that view as the page key. destroyItem removes it again, and
 * isViewFromObject matches pages by identity.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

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

    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so edits
     * to the view list show up.
     */
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

    public void destroyItem(View container, int position, Object v) {

        ViewPager vp = (ViewPager) container;

        vp.removeView((View) v);
    }

    @Override
    public Object instantiateItem(View container, int position) {

        ViewPager vp = (ViewPager) container;

        vp.addView(views.get(position));

        return views.get(position);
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
