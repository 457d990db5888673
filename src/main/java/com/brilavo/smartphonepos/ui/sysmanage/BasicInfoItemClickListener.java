/*
 * Routes taps on the basic-info list by row position and ignores every position not matched below.
 * In the variant builds flagged in AppData, only row 5 reacts: it swaps BindCodeFragment into
 * R.id.main. In other builds row 5 does the same, and row 2 runs the settlement check. That check
 * reads the "bank_info" JSON cached by BasicInfoResponseHandler. It then opens
 * CheckSettlementFragment, or sends the user to AuthActivity with "complement" true when the
 * record is missing, cannot be parsed, or matches the fixed account values.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.ui.account.auth.AuthActivity;
import com.brilavo.smartphonepos.ui.account.auth.BindCodeFragment;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class BasicInfoItemClickListener implements AdapterView.OnItemClickListener {
    final BasicInfoFragment basicInfoFragment;

    BasicInfoItemClickListener(BasicInfoFragment basicInfoFragment) {
        this.basicInfoFragment = basicInfoFragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // 这些版本只提供绑定码入口
        if(AppData.agentVariant || AppData.branchVariant || AppData.channelVariant || AppData.partnerVariant || AppData.resellerVariant ||AppData.serviceVariant || AppData.operatorVariant || AppData.distributorVariant || AppData.franchiseVariant){
            // In these builds a tap on row 2 or any other row falls through with no effect.
            switch (position){
                case 5:

                    BindCodeFragment bindCodeFragment = new BindCodeFragment();
                    FragmentTransaction ft5 = basicInfoFragment.getActivity().getSupportFragmentManager().beginTransaction();
                    ft5.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The back-stack entry lets the back key return to the basic-info list.
                    // replace removes whatever fragment currently sits in R.id.main.
                    ft5.addToBackStack("BasicInfoFragment");
                    ft5.replace(R.id.main, bindCodeFragment);
                    ft5.commit();
                break;
            }
        }else {

            switch (position) {
                case 2:
                    // The whole row-2 flow sits inside this check, so with the default token the
                    // tap does nothing at all.
                    if (!UserPrefs.isDefaultToken(basicInfoFragment.getActivity())) {

                        // secondaryFlag is set to true by case 6198 of BasicInfoResponseHandler on
                        // every bank reply. Only a ret of 11 that ErrorHelper leaves unhandled
                        // sets it back to false.
                        if (!basicInfoFragment.secondaryFlag) {
                            ToastUtil.show(basicInfoFragment.getActivity(), "无权使用此功能，请联系上级主管");
                            return;
                        }

                        // The empty-string default stands for no cached bank record. That case
                        // goes to the else branch, which opens the completion screen.
                        String brnch_no = PrefsStore.getString(basicInfoFragment.getActivity(), "bank_info", "");

                        if (!TextUtils.isEmpty(brnch_no)) {

                            try {

                                // getJSONObject and getString throw when "merchant", "account_no"
                                // or "account_name" is missing. The throw lands in the catch
                                // below, which also opens AuthActivity with "complement" true.
                                JSONObject json = new JSONObject(brnch_no);
                                JSONObject json2 = json.getJSONObject("merchant");

                                // The values are copied onto the fragment before the check, so
                                // they stay there even when the completion screen is chosen.
                                basicInfoFragment.extraText = json2.getString("account_no");
                                basicInfoFragment.secondaryText = json2.getString("account_name");


                                // A match on either field is enough (OR). For example,
                                // account_name "DKH" with any account_no still sends the user to
                                // completion.
                                if (basicInfoFragment.secondaryText.equals("DKH") || basicInfoFragment.extraText.equals("1688888888")) {
                                    //未完善银行卡信息
                                    Intent intent1 = new Intent(basicInfoFragment.getActivity(), AuthActivity.class);
                                    intent1.putExtra("complement", true);
                                    basicInfoFragment.startActivity(intent1);
                                    return;
                                }


                                // Reached only when all three fields parse and neither fixed value
                                // matches.
                                CheckSettlementFragment checkSettlementFragment = new CheckSettlementFragment();
                                FragmentTransaction ft = basicInfoFragment.getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                ft.addToBackStack("BasicInfoFragment");
                                ft.replace(R.id.main, checkSettlementFragment);
                                ft.commit();


                            } catch (JSONException e) {

                                e.printStackTrace();

                                Intent intent2 = new Intent(basicInfoFragment.getActivity(), AuthActivity.class);
                                intent2.putExtra("complement", true);
                                basicInfoFragment.startActivity(intent2);

                                return;
                            }

                        } else {
                            Intent intent3 = new Intent(basicInfoFragment.getActivity(), AuthActivity.class);
                            intent3.putExtra("complement", true);
                            basicInfoFragment.startActivity(intent3);
                        }

                    }
                    break;
                case 5:

                    BindCodeFragment bindCodeFragment = new BindCodeFragment();

                    FragmentTransaction ft5 = basicInfoFragment.getActivity().getSupportFragmentManager().beginTransaction();
                    ft5.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft5.addToBackStack("BasicInfoFragment");
                    ft5.replace(R.id.main, bindCodeFragment);
                    ft5.commit();
                    break;
            }
        }
    }
}
