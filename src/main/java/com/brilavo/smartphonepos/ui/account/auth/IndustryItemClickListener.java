/*
 * Click handler for the detail list that returns the chosen category and detail to the caller and
 * finishes. It relies on selectedCategory, which the category list's click handler sets before
 * showing this list, so position indexes that category's detail types.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.MctclsModel;

/**
 * Returns the chosen category and sub category to the caller.
 */
class IndustryItemClickListener implements AdapterView.OnItemClickListener {
    private final IndustryChoiceFragment fragment;

    IndustryItemClickListener(IndustryChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The "clsname" extra joins four parts with "<br>": category "A" id 5 and detail "B" id 7
        // give "A<br>5<br>B<br>7".
        intent.putExtra("clsname", new StringBuffer("")
                .append(fragment.categories.get(fragment.selectedCategory).getName()+"<br>")
                .append(fragment.categories.get(fragment.selectedCategory).getId()+"<br>")
                .append(fragment.categories.get(fragment.selectedCategory).getDetailTypes().get(position).getName()+"<br>")
                .append(fragment.categories.get(fragment.selectedCategory).getDetailTypes().get(position).getId())
                .toString());
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();
    }
}
