/*
 * Shows the first page of the setup flow: a header with the app name, a highlighted hint, and the
 * phone brand detected by FileUtils as a logo and colored name. Tapping the hint opens a chooser
 * built lazily from a string array, which is given modelHandler. The scan button moves the hosting
 * FragmentNavigator to page 2 with the selected brand value. Views and the navigator are looked up
 * in onViewCreated, and the other methods rely on them.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.FragmentNavigator;
import com.brilavo.smartphonepos.dialog.ChooseClsTypeDialog;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class VoicePermissionFragment extends BaseFragment implements View.OnClickListener
{
	
    private TextView headerText;
    private TextView brandText;
    private TextView tipText;
    private ImageView brandLogo;
    private View scanButton;
    private FragmentNavigator callback;
    /**
     * Handed to the brand chooser dialog when it is opened.
     */
    private Handler modelHandler = new VoicePermissionHandler(this);
    /**
     * Chooser entries, built on the first tap and reused afterwards.
     */
    List<ClsTypeModel> phoneModels;
    /**
     * Brand value on display; it starts as the detected brand and is sent to page 2.
     */
    int selectedModel;

    /**
     * Shows the logo and highlighted name of the given phone brand.
     */
    void showBrand(int phoneModel){
    	String brand = "";
    	
    	// Values 1 to 6 each pick their own logo and name; any other value, including 0, shows the
    	// generic logo and name.
    	switch(phoneModel){
    	case 1:
    		brandLogo.setImageResource(R.drawable.logo_brand_xiaomi);
    		brand = "小米";
    		break;
    	case 2:
    		brandLogo.setImageResource(R.drawable.logo_brand_huawei);
    		brand = "华为";
    		break;
    	case 3:
    		brandLogo.setImageResource(R.drawable.logo_brand_meizu);
    		brand = "魅族";
    		break;
    	case 4:
    		brandLogo.setImageResource(R.drawable.logo_brand_oppo);
    		brand = "OPPO";
    		break;
    	case 5:
    		brandLogo.setImageResource(R.drawable.logo_brand_vivo);
    		brand = "VIVO";
    		break;
    	case 6:
    		brandLogo.setImageResource(R.drawable.logo_brand_samsung);
    		brand = "三星";
    		break;
    	
    	default:
    		brandLogo.setImageResource(R.drawable.logo_brand_other);
    		brand = "其它";
    		break;
    	}
    	

    	// The brand fills the voice_permission_tip3 format, and the span colors its last
    	// brand.length() characters, which matches the brand only when the string ends with its
    	// placeholder. Example: a 12-character result with a 2-character brand colors characters
    	// 10 to 12.
    	SpannableString span = new SpannableString(String.format(getString(R.string.voice_permission_tip3), brand));
    	span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), span.length() - brand.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	brandText.setText(span);
    }

    /**
     * Runs once from onViewCreated, after the views are found.
     */
    private void updateTips(){
        headerText.setText( String.format(getString(R.string.voice_permission_tip2), ScreenUtil.getAppName(getActivity())));

        SpannableString span = new SpannableString(getString(R.string.voice_permisstion_sberror));
        // Colors everything after the first five characters of the text.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 5, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(span);

        // The detected brand becomes the initial selection.
        selectedModel = FileUtils.getPhoneBrand();
    	showBrand(selectedModel);
    }
    

    /*******************************************************************************
     * Open APIs
     ******************************************************************************/
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.voice_permission_tip1));
        }
    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*******************************************************************************
     * Base
     ******************************************************************************/
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.queding:
                break;

            case R.id.scanCodeButton: {
                Bundle bundle = new Bundle();
                // The current brand goes to page 2 as currPhoneModel. Animation type 0 is used,
                // and this tagged page is hidden rather than removed.
                bundle.putInt("currPhoneModel", selectedModel);
                callback.navigateToAnimated(2, bundle, 0, false);
                break;
            }

            case 280:
                break;

            case R.id.tipTxtView3: {
                // Parsed only once. Each array entry must have the form "name,integer"; for
                // example, "name,3" gives the name and value 3.
                if (phoneModels == null) {
                    phoneModels = new ArrayList<>();
                    //这里做初始化
                    String[] brands = getResources().getStringArray(R.array.phone_model_list);
                    for (String s : brands) {
                        String[] p = s.split(",");
                        ClsTypeModel m = new ClsTypeModel();
                        m.setName(p[0]);
                        m.setValue(Integer.parseInt(p[1]));
                        phoneModels.add(m);
                    }
                }
                new ChooseClsTypeDialog(getActivity(), R.style.dialogstyle2, phoneModels, 4096, modelHandler).show();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)    {
        View rootView = inflater.inflate(R.layout.fragment_voicepermiss_choose, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cast without a check, so the hosting activity must implement FragmentNavigator.
        callback = (FragmentNavigator) getActivity();

        headerText = (TextView)view.findViewById(R.id.tipTxtView1);
        brandText = (TextView)view.findViewById(R.id.tipTxtView2);
        tipText = (TextView)view.findViewById(R.id.tipTxtView3);
        brandLogo = (ImageView)view.findViewById(R.id.logoImageView);
        scanButton = view.findViewById(R.id.scanCodeButton);

        // Both the hint text and the scan button are handled by onClick.
        tipText.setOnClickListener(this);
        scanButton.setOnClickListener(this);

        // Needs the views found above, so it must follow them.
        updateTips();
        initView(view);
    }
}
