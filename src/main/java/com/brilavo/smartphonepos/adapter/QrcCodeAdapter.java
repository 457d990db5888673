/*
 * Lists bound QR codes with their remarks, plus add-remark and unbind buttons. Each bind attaches
 * new click objects, AddRemarkClickListener and UnbindClickListener. These hold the row position
 * and, when tapped, call the listener stored on this adapter. So both setters must be called
 * before the user can tap. The unbind button depends on either role flag in AppData, and the code
 * with id "0" is shown with a fixed label and no actions.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.QrcModel;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class QrcCodeAdapter extends BaseAdapter {
	
	private Context context;
	private List<QrcModel> codes;
	/**
	 * Callback for the add-remark button, receiving the tapped row's position.
	 */
	public interface AddRemarkListener{
		void onAddRemarkClick(int position);
	}

	/**
	 * Callback for the unbind button, receiving the tapped row's position.
	 */
	public interface UnbindListener{
		void onUnbindClick(int position);
	}

	/**
	 * Package-private so the click classes in this package can read them at tap time; either stays
	 * null until its setter is called.
	 */
	AddRemarkListener addRemarkListener;
	UnbindListener unbindListener;
	
	public QrcCodeAdapter(Context context, List<QrcModel> codes) {
		this.context = context;
		this.codes = codes;
	}
	
	public void setAddRemarkListener(AddRemarkListener addRemarkListener){
		this.addRemarkListener = addRemarkListener;
	}

	public void setUnbindListener(UnbindListener unbindListener){
		this.unbindListener = unbindListener;
	}
	
	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int position) {
		return codes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bind_code, parent, false);
		}
		TextView codeView = (TextView) convertView.findViewById(R.id.qrcode_id);
		TextView remarkView = (TextView) convertView.findViewById(R.id.remark);
		Button addRemarkView = (Button) convertView.findViewById(R.id.add_remark);
		Button unbind = (Button) convertView.findViewById(R.id.unbind);
		
		codeView.setText(codes.get(position).getQrc_id());
		remarkView.setText(codes.get(position).getQrc_remark());
		
		// Fresh listeners are attached on every bind, so a recycled row reports its current
		// position and not the one it was first bound to.
		addRemarkView.setOnClickListener(new AddRemarkClickListener(this,position));
		unbind.setOnClickListener(new UnbindClickListener(this,position));
		
		//任一权限标志为真时显示解绑按钮
		if(AppData.hasRole316 | AppData.hasRole308){
			unbind.setVisibility(View.VISIBLE);
		}else{
			unbind.setVisibility(View.GONE);
		}

		//id为0的预置码显示为预置码文字并隐藏备注和按钮
		if(TextUtils.equals(codes.get(position).getQrc_id(), "0")){
			codeView.setText(context.getString(R.string.preset_code));
			remarkView.setVisibility(View.INVISIBLE);
			addRemarkView.setVisibility(View.GONE);
			unbind.setVisibility(View.GONE);
		}else{
			// Visibility is restored here because a recycled row may have been the preset row.
			// Unbind visibility is left as set by the role check above.
			remarkView.setVisibility(View.VISIBLE);
			addRemarkView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
