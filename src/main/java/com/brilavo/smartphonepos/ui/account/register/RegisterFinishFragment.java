/*
 * Shows the final registration step with steps two and three highlighted and offers two ways
 * forward. Both buttons first write default language, location and currency strings to PrefsStore.
 * Enter then opens MainGroupActivity. More opens AuthWebViewActivity or AuthActivity when certain
 * AppData flavor flags are set, or otherwise puts TerminalAtvFragment in place of this fragment.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.TerminalAtvFragment;
import com.brilavo.smartphonepos.ui.account.auth.AuthActivity;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

public class RegisterFinishFragment  extends BaseFragment implements View.OnClickListener {


    /**
     * Marks steps two and three as done by swapping their icons and colouring their labels with
     * main_color.
     */
    private void updateStepIndicators(View view) {
        view.findViewById(R.id.topImgState2).setBackgroundResource(R.drawable.reg_icon_pen_click);
        TextView text2 = (TextView) view.findViewById(R.id.toptxtState2);
        text2.setTextColor(getResources().getColor(R.color.main_color));

        view.findViewById(R.id.topImgState3).setBackgroundResource(R.drawable.reg_icon_suc_click);
        TextView text3 = (TextView) view.findViewById(R.id.toptxtState3);
        text3.setTextColor(getResources().getColor(R.color.main_color));
    }

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.user_register));
            // Skipped when titleInterface is null.
            titleInterface.setRightClickListener(new RegisterFinishBackListener(this));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.enter:
                // The defaults are written before leaving, so they are already in PrefsStore when
                // the next screen starts.
                PrefsStore.putString(getActivity(), "language", getString(R.string.chinese_simp));
                PrefsStore.putString(getActivity(), "location", getString(R.string.china));
                PrefsStore.putString(getActivity(), "defaultCurrency", getString(R.string.rmb));
                PrefsStore.putString(getActivity(), "currency", getString(R.string.rmb));
                PrefsStore.putString(getActivity(), "usedCurrency", getString(R.string.rmb));

                Intent i = new Intent(getActivity(), MainGroupActivity.class);
                getActivity().startActivity(i);
                // finish removes the registration activity, so back from the main screen does not
                // return here.
                getActivity().finish();
                break;
            case R.id.more:

                // Same values as the enter branch, written in a slightly different order.
                PrefsStore.putString(getActivity(), "language", getString(R.string.chinese_simp));
                PrefsStore.putString(getActivity(), "location", getString(R.string.china));
                PrefsStore.putString(getActivity(), "defaultCurrency", getString(R.string.rmb));
                PrefsStore.putString(getActivity(), "usedCurrency", getString(R.string.rmb));
                PrefsStore.putString(getActivity(), "currency", getString(R.string.rmb));
                // Any of these twelve flags leads to an auth screen; with none of them set, the
                // terminal fragment is shown instead.
                if(AppData.flavorAlpha
                        || AppData.flavorBeta
                        || AppData.flavorGamma
                        || AppData.flavorDelta
                        || AppData.flavorEpsilon
                        || AppData.flavorZeta
                        || AppData.flavorEta
                        || AppData.flavorTheta
                        || AppData.flavorIota
                        || AppData.flavorKappa
                        || AppData.flavorLambda
                        || AppData.flavorMu
                        ) {

                    boolean type=false;
                    Intent ii;
                    // Eight flags pick the web-view screen: flavorAlpha alone gives AuthActivity,
                    // while flavorGamma gives AuthWebViewActivity. flavorNu has an effect only
                    // when one of the outer twelve flags is also true.
                    if(false
                            || AppData.flavorGamma
                            || AppData.flavorNu
                            || AppData.flavorDelta
                            || AppData.flavorEta
                            || AppData.flavorTheta
                            || AppData.flavorIota
                            || AppData.flavorKappa
                            || AppData.flavorLambda
                            ){
                        type=true;
                    }
                    if(type){
                        ii = new Intent(getActivity(), AuthWebViewActivity.class);
                    }else{
                        ii = new Intent(getActivity(), AuthActivity.class);
                    }
                    // register=true and complement=false go to either screen, which then replaces
                    // this activity.
                    ii.putExtra("register",true);
                    ii.putExtra("complement",false);
                    getActivity().startActivity(ii);
                    getActivity().finish();

                } else {

                    // The fragment replaces the contents of R.id.main with tryEnd false and
                    // register true; it is added to the back stack under "TerminalAtvFragment", so
                    // popping the stack restores this screen.
                    Fragment contentFragment = new TerminalAtvFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("tryEnd", false);
                    bundle.putBoolean("register",true);
                    contentFragment.setArguments(bundle);
                    FragmentManager fragmentMgr = getActivity().getSupportFragmentManager();
                    FragmentTransaction tx = fragmentMgr.beginTransaction();
                    tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    tx.addToBackStack("TerminalAtvFragment");
                    tx.replace(R.id.main, contentFragment);
                    tx.commit();

                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_register_finish, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        updateStepIndicators(view);

        // Both buttons share this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.enter).setOnClickListener(this);

        ((Button)view.findViewById(R.id.more)).setText(getString(R.string.register_finish_cmb));
        //更新按钮文字

        super.onViewCreated(view, savedInstanceState);
    }
}
