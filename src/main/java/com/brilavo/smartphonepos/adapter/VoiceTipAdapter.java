/*
 * Lists voice setup tips, each with a step label that counts from one. Every tip except step 0
 * gets a button tagged with its id and step, and all buttons share the caller's click listener.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.VoiceTipData;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class VoiceTipAdapter extends BaseAdapter {
	private Context context;
	private List<VoiceTipData> tips;
	private View.OnClickListener listener;

	public VoiceTipAdapter(
            Context context,
			List<VoiceTipData> tips,
            View.OnClickListener listener) {
		this.context = context;
		this.tips = tips;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return tips.size();
	}

	@Override
	public Object getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_voice_set_tip, null);
		TextView mTextView = (TextView) convertView.findViewById(R.id.tipTxtView);
		Button mButton = (Button) convertView.findViewById(R.id.button);
		// Steps are zero-based in the data and shown plus one, so step 0 reads as 1.
		mTextView.setText(String.format("第%d步：%s", (1 + ((VoiceTipData) tips.get(position)).getStep()), ((VoiceTipData) tips.get(position)).getTipTxt()));
		// Both branches set visibility because rows are recycled; a reused row from a later step
		// would otherwise keep its button.
		if ((((VoiceTipData) tips.get(position)).getStep()) == 0) {
			mButton.setVisibility(View.GONE);
		} else {
			mButton.setVisibility(View.VISIBLE);
			// The tag is the id and step joined by a comma, so the shared listener can tell from
			// the view alone which tip was clicked.
			mButton.setTag(((VoiceTipData)tips.get(position)).getId() + "," + ((VoiceTipData)tips.get(position)).getStep());
			mButton.setOnClickListener(listener);
		}
		return convertView;
	}
}
