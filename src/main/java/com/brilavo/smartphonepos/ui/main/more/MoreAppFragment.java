/*
 * Builds a paged grid of app entries. The entries are the built-in ones from a string array plus
 * JSON items passed in the "data" argument, minus any whose app_id appears in the encrypted saved
 * main-page data. Items are split into pages of nine. Each page is a GridView with an
 * AppGridAdapter over the shared items list, shown in a ViewPager with a CircleLayout page
 * indicator. The package-level fields are shared with the listener classes in this package, which
 * change items, selectedItems and the page lists when an app is removed.
 */
package com.brilavo.smartphonepos.ui.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.AppGridAdapter;
import com.brilavo.smartphonepos.adapter.MyPagerAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.widget.CircleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAppFragment extends BaseFragment {
    ViewPager pager;
    List<View> pageViews;
    List<GridView> gridViews;

    /**
     * Apps still shown in the grid; every page adapter reads this same list, and
     * ItemRemoveClickListener removes from it.
     */
    List<AppGeneralData.AppItemData> items;

    MyPagerAdapter pagerAdapter;
    int pageSize;
    /**
     * Apps removed from the grid; loadItems makes it generalData's list, so serializing
     * generalData reports these picks.
     */
    List<AppGeneralData.AppItemData> selectedItems;
    AppGeneralData generalData;

    private Map<String, Boolean> itemIdsMap;
    private Map<String, Boolean> checkedMap;
    private int pageCount;

    CircleLayout circleLayout;
    List<AppGridAdapter> pageAdapters;
    /**
     * One shared remove handler, handed to every page adapter.
     */
    private View.OnClickListener itemClickListener = new ItemRemoveClickListener(this);

    /**
     * Created on the first removal by ItemRemoveClickListener and reused for later ones.
     */
    Intent resultIntent;
    Bundle resultBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_page_fragment, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Resets items, selectedItems and generalData on each call; any failure while parsing the
     * argument or saved data is printed and leaves items with whatever was added before the throw.
     */
    private void loadItems(){
        items = new ArrayList<>();
        generalData = new AppGeneralData();
        selectedItems = new ArrayList<>();
        generalData.setList(selectedItems);
        String[] itemName = getResources().getStringArray(R.array.main_item_name);
        for(String name : itemName){
            AppGeneralData.AppItemData item = new AppGeneralData.AppItemData();
            // Matches each array name against fixed labels to set app_id and logo; a name with no
            // match keeps its defaults but still gets its name and type "8".
            if("收银台".equals(name)){
                item.setApp_id("1");
                item.setApp_logo("main_item_syt");
            }else if("应用市场".equals(name)){
                item.setApp_id("2");
                item.setApp_logo("main_item_app_market");
            }else if("我的应用".equals(name)){
                item.setApp_id("3");
                item.setApp_logo("main_item_my_app");
            }else if("T账户".equals(name)){
                item.setApp_id("4");
                item.setApp_logo("main_item_t_account");
            }else if("系统设置".equals(name)){
                item.setApp_id("6");
                item.setApp_logo("main_item_sys_manage");
            }else if("数据报表".equals(name)){
                item.setApp_id("5");
                item.setApp_logo("main_item_datareport");
            }
            item.setApp_name(name);
            item.setApp_type("8");
            items.add(item);
        }
        try{
            // The "data" argument is a JSON array of items; a missing argument yields a null list,
            // and addAll then throws into the catch below.
            List<AppGeneralData.AppItemData> list = AppData.gson.fromJson(getArguments().getString("data"),
                    new AppItemListTypeToken(this).getType());
            items.addAll(list);
            AppGeneralData selectedGeneralData = null;
            // Saved main-page data is stored encrypted; it is decrypted and parsed only when the
            // stored string is non-empty.
            String mainItemData = PrefsStore.getString(getActivity(), "mainItemData20200506", "");
            if(!TextUtils.isEmpty(mainItemData)) {
                mainItemData = CryptoUtil.decrypt(mainItemData);
                selectedGeneralData = AppData.gson.fromJson(mainItemData, AppGeneralData.class);
            }
            if(selectedGeneralData != null) {
                List<AppGeneralData.AppItemData> selectedList = selectedGeneralData.getList();
                // drop the items already placed on the main page
                for(AppGeneralData.AppItemData data : selectedList) {
                    // Only the first item with a matching app_id is removed per saved entry, and
                    // breaking right after the removal keeps the index shift from skipping an
                    // element.
                    for (int i = 0 ; i < items.size() ; i++) {
                        if(data.getApp_id().equals(items.get(i).getApp_id())){
                            items.remove(i);
                            break;
                        }
                    }
                }
            }

            // With nothing left, a toast shows and the activity finishes, yet initViews still
            // builds one page, since (0 - 1) / 9 + 1 is 1 in integer division.
            if (items.size() == 0){
                Toast.makeText(getActivity(), getString(R.string.nytjqbkxyy), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        // Defaults the result to cancelled; only a removal replaces it with RESULT_OK.
        getActivity().setResult(Activity.RESULT_CANCELED);
        pager = (ViewPager) view.findViewById(R.id.mPager);
        circleLayout = (CircleLayout)view.findViewById(R.id.mCircleLayout);
        gridViews = new ArrayList<GridView>();
        pageViews = new ArrayList<View>();
        pagerAdapter = new MyPagerAdapter(getActivity(), pageViews);
        pageAdapters = new ArrayList<AppGridAdapter>();

        loadItems();

        // Nine apps per page; ItemRemoveClickListener reads this same value for its page math.
        pageSize = 9;

        itemIdsMap = new HashMap<String, Boolean>();
        checkedMap = new HashMap<String, Boolean>();

        // Ceiling division: 19 items give 18 / 9 + 1 = 3 pages, and 9 items give 1.
        pageCount = ((items.size() - 1) / pageSize) + 1;

        circleLayout.setNum(pageCount);
        for (int i = 0; i < ((items.size() - 1) / pageSize) + 1; i++) {
            View gridView = View.inflate(getActivity(), R.layout.more_gridview_item, null);
            pageViews.add(gridView);
            GridView grid_main = (GridView) gridView.findViewById(R.id.mGridView);
            // Every adapter receives the whole items list together with its page index i and
            // pageSize.
            AppGridAdapter gridAdapter = new AppGridAdapter(getActivity(), items, i, pageSize,
                    itemClickListener);
            grid_main.setAdapter(gridAdapter);
            pageAdapters.add(gridAdapter);
            gridViews.add(grid_main);
            grid_main.setOnItemClickListener(new ItemClickListener(this));
        }

        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Swipes go to PageChangeListener, and indicator taps go to PageChooseListener, which
        // moves the pager.
        pager.setOnPageChangeListener(new PageChangeListener(this));
        circleLayout.setOnChooseListener(new PageChooseListener(this));
    }

    @Override
    public void refreshData() {

    }

}
