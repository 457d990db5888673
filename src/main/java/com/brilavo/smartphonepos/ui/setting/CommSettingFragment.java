/*
 * Edits the communication host and port. onViewCreated binds the fields, fills them from
 * SecurePrefs through loadCommParams, and then sizes the labels. When the setting button is
 * tapped, onClick checks both fields and passes them to the Commu singleton. It then stores them
 * under the keys that loadCommParams reads and finishes the host activity. A failed check shows a
 * toast and leaves the screen open.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuParams;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;

public class CommSettingFragment extends BaseFragment
	implements android.view.View.OnClickListener
{

	private Button settingButton;
	private EditText ipEdit;
	private EditText portEdit;
	private SharedPreferences preferences;
	private Handler handler;
	private final int msgFirst = 1;
	private final int msgElecSign = 5;
	private final int msgMposElec = 6;
	private final int msgPrintType = 3;
	
	public CommSettingFragment()
	{
		settingButton = null;
		ipEdit = null;
		portEdit = null;
		handler = new PrintTypeHandler(this);
	}

	private void loadCommParams()
	{
		// Reads the same store and keys that onClick writes, so the fields show the last saved
		// values. The port falls back to 6761 when nothing is stored.
		SecurePrefs securePrefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
		String ip = securePrefs.getString("commu_ip", "203.0.113.10");
		int i = securePrefs.getInt("commu_port", Integer.valueOf(6761));
		ipEdit.setText(ip);
		portEdit.setText(i+"");
	}

	@Override
	public void refreshData()
	{
		if(titleInterface != null)
		{
			titleInterface.setTitle(getString(R.string.comm_setting));
			titleInterface.setRightClickListener(new CommBackClickListener(this));
		}
	}
	

	@Override
	protected void initView(View view)
	{
		TextView textview1 = (TextView)view.findViewById(R.id.ipTextView);
		TextView textview = (TextView)view.findViewById(R.id.portTextView);
		// measure(0, 0) passes unspecified specs, so the port label reports its natural width.
		// Both labels then get that width, which lines up the two input fields.
		textview.measure(0, 0);
		textview1.getLayoutParams().width = textview.getMeasuredWidth();
		textview.getLayoutParams().width = textview.getMeasuredWidth();
		settingButton.setBackgroundResource(FileUtils.getButtonStyleRes());
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.settingButton)
		{
			String ipText = ipEdit.getText().toString();
			String portText = portEdit.getText().toString();
			String message;
			// Checks run in this order: empty IP, then empty port, then port text that is not a
			// number. Any failure shows a toast and saves nothing.
			if(ipText.length() == 0)
				message = "ip\u4e0d\u80fd\u4e3a\u7a7a";
			
			else{
			if(portText.length() == 0)
			{
				message = "\u7aef\u53e3\u4e0d\u80fd\u4e3a\u7a7a";
				showToast(message, 0);
				return;
			}
			CommuParams commuparams = new CommuParams();
			commuparams.setIp(ipText);
			int port;
			try
			{
				// Any text that fits an int passes, including values such as 0 or 99999. Only
				// non-numeric text or text outside the int range reaches the catch.
				port = Integer.parseInt(portText);
			}
			catch(NumberFormatException e)
			{
				showToast("Invalid port", 0);
				return;
			}
			commuparams.setPort(port);
			commuparams.setType(0);
			commuparams.setTimeout(60);
			// The shared Commu instance gets the new endpoint at once. The SecurePrefs write that
			// follows is what loadCommParams reads back later.
			Commu.getInstence().setCommuParams(commuparams);
			SecurePrefs securePrefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
			securePrefs.putString("commu_ip", ipText);
			securePrefs.putInt("commu_port", Integer.valueOf(Integer.parseInt(portText)));

			showToast("设置成功", 0);
			getActivity().finish();
			return;
		}
			// Reached only when the IP was empty; message was set in the first branch.
			showToast(message, 0);
		}
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		return layoutinflater.inflate(R.layout.fragment_commu_layou, viewgroup, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle bundle)
	{
		super.onViewCreated(view, bundle);
		ipEdit = (EditText)view.findViewById(R.id.ipValueText);
		portEdit = (EditText)view.findViewById(R.id.portValueText);
		settingButton = (Button)view.findViewById(R.id.settingButton);
		settingButton.setOnClickListener(this);
		preferences = getActivity().getSharedPreferences("mySharepreferenceName", 0);
		titleInterface.setRightButton("\u4e0b\u4e00\u6b65", new DownloadClickListener(this));
		getActivity().getWindowManager().getDefaultDisplay().getWidth();
		getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// The fields are filled before initView adjusts the label widths. Both steps need the
		// views bound above.
		loadCommParams();
		initView(view);
	}
}
