/*
 * Two-level picker for a business category. The categories come from an MctclsModel passed as the
 * "mctcls" argument. Tapping a category without detail types returns it at once; otherwise a
 * second list slides in with its detail types, and IndustryItemClickListener returns the pair.
 * Both paths set RESULT_OK with a "clsname" extra and finish the host activity. categories and
 * selectedCategory are package-private because that listener reads them.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.IndustryDetailAdapter;
import com.brilavo.smartphonepos.adapter.IndustryTypeAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.model.MctclsModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

/**
 * 经营类型选择Fragment
 */
public class IndustryChoiceFragment extends BaseFragment {

    private ListView categoryList,subCategoryList;
    private IndustryTypeAdapter categoryAdapter;
    private IndustryDetailAdapter subCategoryAdapter;

    /**
     * Filled by loadCategories; both click handlers index into it by position.
     */
    List<MctclsModel.TotalTypeModel> categories;
    /**
     * Index of the category whose detail types the second list shows.
     */
    int selectedCategory;
    private boolean subListShown;

    private AdapterView.OnItemClickListener subItemClickListener = new IndustryItemClickListener(this);

    /**
     * A missing model shows a toast and finishes the activity, returning early so no adapter is
     * set.
     */
    private void loadCategories() {
        Bundle bundle = getArguments();
        MctclsModel model = bundle.getParcelable("mctcls");
        if(null == model) {
            showToast("传入参数错误", 3000);
            getActivity().finish();
            return;
        }
        categories = model.getTotalTypes();
        categoryAdapter = new IndustryTypeAdapter(getActivity(), categories);
        categoryList.setAdapter(categoryAdapter);
    }

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.choice_industry));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_industry_choice, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        categoryList = (ListView) view.findViewById(R.id.mListView1);
        subCategoryList = (ListView) view.findViewById(R.id.mListView2);
        float text_size = (float) getResources().getDimension(R.dimen.login_txt_size) / AppData.screenDensity;
        float text_size2 = (float) getResources().getDimension(R.dimen.login_txt_size2) / AppData.screenDensity;
        if (AppData.adaptToScreen) {
            ScreenUtil.scaleTextSize(getActivity(), 0.028F);
            ScreenUtil.scaleTextSize(getActivity(), 0.043F);
        }
        // Views and listeners are wired before loadCategories, which fills categoryList.
        categoryList.setOnItemClickListener(new TypeItemClickListener());
        subCategoryList.setOnItemClickListener(subItemClickListener);
        loadCategories();
        super.onViewCreated(view, savedInstanceState);
    }

    class TypeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Null or empty detail types count as a leaf: the result is "name<br>id", e.g.
            // "A<br>5", and the activity finishes.
            if(categories.get(position).getDetailTypes() == null || categories.get(position).getDetailTypes().size() <= 0) {
                Intent intent = new Intent();
                intent.putExtra("clsname", new StringBuffer("").append(categories.get(position).getName()+"<br>").append(categories.get(position).getId()).toString());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // Remembered before the list is shown so the detail listener can resolve its
                // parent category.
                selectedCategory = position;
                subCategoryList.setVisibility(View.VISIBLE);
                // A new adapter replaces the previous one each time, so choosing another category
                // rebuilds the detail list.
                subCategoryAdapter = new IndustryDetailAdapter(getActivity(), categories.get(position).getDetailTypes());
                subCategoryList.setAdapter(subCategoryAdapter);
                // Slides the list in from one full width to the right into place over 350 ms,
                // easing in and out.
                TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                transAnim.setDuration(350);
                transAnim.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));
                subCategoryList.startAnimation(transAnim);
                subListShown = true;
            }
        }
    }
}
