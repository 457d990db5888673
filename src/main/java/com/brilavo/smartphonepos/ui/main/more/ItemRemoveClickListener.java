/*
 * Handles a tap on an app's remove control. It moves the tagged item from the fragment's item list
 * into its selected list. When that removal leaves the last page with no items, it drops that page
 * from the pager. It then refreshes the pages from the removed item's page onward and sets
 * RESULT_OK with the JSON of generalData, whose list is the selected items. When no items remain,
 * the activity finishes.
 */
package com.brilavo.smartphonepos.ui.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavo.smartphonepos.AppData;

class ItemRemoveClickListener implements View.OnClickListener {
    final MoreAppFragment fragment;
    ItemRemoveClickListener(MoreAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        if(v.getTag() == null)
            return;
        // The tag holds the item's index into fragment.items as text; a tag that is not a number
        // makes parseInt throw.
        int index = Integer.parseInt(v.getTag().toString());

        fragment.selectedItems.add(fragment.items.remove(index));

        // Example with pageSize 9: removing one of 10 items leaves 9, so newPageCount is 1 and 9 %
        // 9 == 0 drops the second page's adapter, grid and view.
        int newPageCount = (int)Math.ceil((double)fragment.items.size()/(double)fragment.pageSize);
        int startPageIndex = index/fragment.pageSize;
        if((fragment.items.size() % fragment.pageSize) == 0)
        {
            fragment.pageAdapters.remove(fragment.pageAdapters.size()-1);
            fragment.gridViews.remove(fragment.gridViews.size()-1);
            fragment.pageViews.remove(fragment.pageViews.size()-1);

            fragment.circleLayout.setNum(newPageCount);
            fragment.pagerAdapter.notifyDataSetChanged();

            if(fragment.pager.getCurrentItem() >= newPageCount)
            {
                fragment.circleLayout.setCurrSelect(newPageCount-1);
                fragment.pager.setCurrentItem(newPageCount-1);
            }
        }

        // Pages before the removed item's page keep their items; later pages shift by one and must
        // redraw.
        for(int i = startPageIndex; i < newPageCount; i++)
        {
            fragment.pageAdapters.get(i).refreshItemsOnPage();
            fragment.pageAdapters.get(i).notifyDataSetChanged();
        }

        if(fragment.resultIntent == null) {
            fragment.resultIntent = new Intent();
            fragment.resultBundle = new Bundle();
        }
        fragment.resultBundle.putString("data", AppData.gson.toJson(fragment.generalData));
        fragment.resultIntent.putExtras(fragment.resultBundle);
        fragment.getActivity().setResult(Activity.RESULT_OK, fragment.resultIntent);
        if (fragment.items.size() == 0){
            fragment.getActivity().finish();
        }
    }
}
