/*
 * Shows an app's update log in one text view: a JSON log in the "updateLog" argument becomes one
 * block per version, otherwise the plain "log" argument is shown.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.UpdateLogModel;
import com.brilavo.smartphonepos.sxnx.R;

public class UpdateLogFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.app_describe, null);
		return mView;
	}

	@Override
	public void onViewCreated(View mView, Bundle savedInstanceState) {
		TextView tv_describe = ((TextView)mView.findViewById(R.id.tv_describe));
		
		String content = getArguments().getString("updateLog");
		if(!TextUtils.isEmpty(content))
		{
			UpdateLogModel model = AppData.gson.fromJson(content, UpdateLogModel.class);
			StyleSpan span = new StyleSpan(Typeface.BOLD);
			// Clears the text first because each version block is appended after it.
			tv_describe.setText("");
			for(UpdateLogModel.VerListBean ver : model.getVer_list())
			{
				SpannableString text = new SpannableString(ver.getVer_ver());
				// Only the version line is bold; the update time and intro follow on their own
				// lines.
				text.setSpan(new StyleSpan(Typeface.BOLD), 0, ver.getVer_ver().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				tv_describe.append("\n");
				tv_describe.append(text);
				tv_describe.append("\n" + ver.getUpd_time());
				tv_describe.append("\n" + ver.getIntro() + "\n");
			}
		}else {
			// An empty or missing updateLog falls back to the plain log text after a newline.
			tv_describe.setText("\n"
					+ getArguments().getString("log"));
		}
	}

}
