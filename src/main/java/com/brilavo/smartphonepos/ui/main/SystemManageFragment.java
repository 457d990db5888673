/*
 * Shows the system-management menu as a list and routes taps to other screens. onViewCreated picks
 * the row titles and icons from AppData edition flags and binds a SystemManageAdapter, with this
 * fragment as the click listener. refreshData sets up the shared title bar through titleInterface.
 * onItemClick maps the tapped position to a target: positions 11 and 12 open AuthWebViewActivity
 * with a fixed url extra, and the rest open ManageActivity or SettingParamsActivity with a page or
 * type extra. The adapter is assigned in onViewCreated and read in onItemClick, so clicks depend
 * on the view having been created first.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.SystemManageAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.ui.setting.SettingParamsActivity;
import com.brilavo.smartphonepos.ui.sysmanage.ManageActivity;

public class SystemManageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private SystemManageAdapter adapter;

    @Override
    public void refreshData() {

        // Sets the title text, a bar color taken from resources, and a visible left button
        // labelled "home" that opens MainGroupActivity.
        titleInterface.setTitle(getString(R.string.sys_manage));
        titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
        titleInterface.setLeftVisible(true);
        titleInterface.setLeftButton("home", new SystemManageClickListener(this));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the view is returned unattached for the framework to add.
        return inflater.inflate(R.layout.system_manage_fragment, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Rows whose adapter view type is 0 do nothing on tap, and only rows of other types lead
        // to a screen.
        if (0 == adapter.getItemViewType(position)) {
            return;
        }
        // Only the two web branches below fall through to the url extra and startActivity at the
        // end; every other path starts its own activity and returns.
        Intent it = null;
        String url = "";
        // Positions 11 and 12 differ only in the fixed query values of the url. Both pass type 2.
        if (11 == position) {
            it = new Intent(getActivity(), AuthWebViewActivity.class);
            it.putExtra("type", 2);

            url = "https://mcec.example:8092/hm_mcec/jxeapp.html?" +
                    "tenantId=srcu&mediaType=app&channelNo=jxEAPP&serviceNo=jxEAPP001" +
                    "&joinID=860000021&mobleNum=10000000001&joinName=%E5%95%86%E6%88%B72&clientIP=127.0.0.1" +
                    "&clientWebSource=api.example%2Fmct1%2Fcustomerservice%26token%3DTOKEN_PLACEHOLDER" +
                    "&isVIP=Y&userData=%7B%22agent%22%3A%7B%22agent_mct_name%22%3A%22%5Cu673a%5Cu6784%5Cu540d%5Cu79f0%22%2C" +
                    "%22agent_cityid%22%3A%22140105%22%2C%22agent_contact%22%3A%22%5Cu5f20%5Cu4e09%22%2C" +
                    "%22agent_contact_tel%22%3A%2210000000000%22%7D%2C%22admin%22%3A%7B%22adm_id%22%3A%22860000019" +
                    "%22%2C%22adm_user_name%22%3A%22demo_user%22%2C%22adm_true_name%22%3A%22%5Cu5f20%5Cu4e09" +
                    "%22%2C%22adm_mobile%22%3A%2210000000000%22%2C%22adm_email%22%3A%22%22%7D%7D";
        }
        else if (12 == position) {
            it = new Intent(getActivity(), AuthWebViewActivity.class);
            it.putExtra("type", 2);

            url = "https://mcec.example:8092/hm_mcec/jxeapp.html?" +
                    "tenantId=srcu&mediaType=app&channelNo=jxEAPP" +
                    "&serviceNo=jxEAPP001&joinID=860000022&mobleNum=10000000002&joinName=%E5%95%86%E6%88%B73" +
                    "&clientIP=127.0.0.1&clientWebSource=api.example%2Fmct1%2Fcustomerservice" +
                    "%26token%3DTOKEN_PLACEHOLDER&isVIP=Y" +
                    "&userData=%7B%22agent%22%3A%7B%22agent_mct_name%22%3A%22%5Cu673a%5Cu6784%5Cu540d%5Cu79f0%22%2C" +
                    "%22agent_cityid%22%3A%22140105%22%2C%22agent_contact%22%3A%22%5Cu5f20%5Cu4e09%22%2C" +
                    "%22agent_contact_tel%22%3A%2210000000000%22%7D%2C%22admin%22%3A%7B%22adm_id%22%3A%22860000019" +
                    "%22%2C%22adm_user_name%22%3A%22demo_user%22%2C%22adm_true_name%22%3A%22%5Cu5f20%5Cu4e09" +
                    "%22%2C%22adm_mobile%22%3A%2210000000000%22%2C%22adm_email%22%3A%22%22%7D%7D";
        } else {
            // Every remaining position starts ManageActivity, or SettingParamsActivity where
            // setClass swaps the target. Positions with no case get no extra at all.
            it = new Intent(getActivity(), ManageActivity.class);
            // Maps position to page as 1 gives 0, 3 gives 1, 4 gives 2 and 6 gives 3. For example,
            // tapping row 4 opens ManageActivity with page 2.
            switch (position) {
                case 1:
                    it.putExtra("page", 0);
                    break;
                case 3:
                    it.putExtra("page", 1);
                    break;
                case 4:
                    it.putExtra("page", 2);
                    break;
                case 6:
                    it.putExtra("page", 3);
                    break;
                case 7:
                    // Language editions send position 7 to page 5 rather than page 4.
                    if (AppData.languageEditionOne || AppData.languageEditionTwo) {
                        it.putExtra("page", 5);
                    } else {
                        it.putExtra("page", 4);
                    }
                    break;
                case 9:
                    // Any web or language edition sends position 9 to SettingParamsActivity with
                    // type 3, the same target as position 10. Other editions open ManageActivity
                    // at page 5.
                    if (AppData.webEditionOne || AppData.webEditionTwo || AppData.webEditionThree || AppData.webEditionFour
                            || AppData.webEditionFive || AppData.webEditionSix || AppData.webEditionSeven || AppData.webEditionEight
                            || AppData.webEditionNine || AppData.webEditionTen || AppData.languageEditionOne || AppData.languageEditionTwo) {
                        it.setClass(getActivity(), SettingParamsActivity.class);
                        it.putExtra("type", 3);
                    } else {
                        it.putExtra("page", 5);
                    }
                    break;
                case 10:
                    it.setClass(getActivity(), SettingParamsActivity.class);
                    it.putExtra("type", 3);
                    break;
                default:
                    break;
            }
            // The early return keeps these targets from receiving a url extra.
            startActivity(it);
            return;
        }
        it.putExtra("url", url);
        startActivity(it);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.listview);

        // The layout's state view is hidden on this screen.
        view.findViewById(R.id.state).setVisibility(View.GONE);
        // 标题
        String[] titles = null;
        // 图片
        int[] images = null;
        // Any of the ten web edition flags gives six rows, with web login and no language row.
        if (AppData.webEditionOne || AppData.webEditionTwo || AppData.webEditionThree || AppData.webEditionFour
                || AppData.webEditionFive || AppData.webEditionSix || AppData.webEditionSeven || AppData.webEditionEight
                || AppData.webEditionNine || AppData.webEditionTen) {
            // titles[i] and images[i] describe the same row, so the two arrays must be changed
            // together and kept in the same order.
            titles = new String[]{getString(R.string.jbxx),
                    getString(R.string.xgmm), getString(R.string.gesture),
            getString(R.string.ver_manager),
                    getString(R.string.web_login),
                    getString(R.string.main_name_settings)};
            images = new int[]{R.drawable.sys_info,
                    R.drawable.sys_pwd, R.drawable.sys_guesture,
            R.drawable.sys_version,
                    R.drawable.sys_web,
                    R.drawable.sys_setting};
        } else {
            // Language editions also get six rows, with a language row in place of web login.
            if (AppData.languageEditionOne || AppData.languageEditionTwo) {
                titles = new String[]{getString(R.string.jbxx),
                        getString(R.string.xgmm), getString(R.string.gesture),
                getString(R.string.ver_manager),
                getString(R.string.language),
                        getString(R.string.main_name_settings)};
                images = new int[]{R.drawable.sys_info,
                        R.drawable.sys_pwd, R.drawable.sys_guesture,
                R.drawable.sys_version,
                R.drawable.sys_lan,
                        R.drawable.sys_setting};
            }else{
                // Either value of lanMenuEdition yields the same seven rows, with both web login
                // and lan present.
                if (AppData.lanMenuEdition) {
                    titles = new String[]{getString(R.string.jbxx),
                            getString(R.string.xgmm), getString(R.string.gesture),
                    getString(R.string.ver_manager), getString(R.string.web_login), getString(R.string.lan),
                    getString(R.string.main_name_settings)};
                    images = new int[]{R.drawable.sys_info,
                            R.drawable.sys_pwd, R.drawable.sys_guesture,
                    R.drawable.sys_version,
                            R.drawable.sys_web,
                    R.drawable.sys_lan,
                            R.drawable.sys_setting};
                } else {
                    titles = new String[]{getString(R.string.jbxx),
                        getString(R.string.xgmm), getString(R.string.gesture),
                        getString(R.string.ver_manager), getString(R.string.web_login), getString(R.string.lan),
                        getString(R.string.main_name_settings)};
                    images = new int[]{R.drawable.sys_info,
                        R.drawable.sys_pwd, R.drawable.sys_guesture,
                        R.drawable.sys_version,
                        R.drawable.sys_web,
                        R.drawable.sys_lan,
                        R.drawable.sys_setting};
                }

            }
        }


        // Every branch above assigns both arrays, so the adapter never receives null here. A web
        // edition, for example, gets six entries.
        adapter = new SystemManageAdapter(getActivity(),
                titles, images);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // The base class's onViewCreated runs only after the list is bound.
        super.onViewCreated(view, savedInstanceState);
    }

}
