/*
 * Shows and edits printing options: printer type, copy count, two on/off switches, a bottom
 * remark, and for the Bluetooth printer a paired device and a print-image toggle. onViewCreated
 * binds the views, routes their clicks to onClick, then calls loadSettings and initView.
 * loadSettings rebuilds the printer list from R.array.print_type and fills the views from AppData
 * and a SecurePrefs store named sharedpreferencesName. Switch clicks write straight back to that
 * store; list choices open ChooseClsTypeDialog with the shared handler.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.dialog.ChooseClsTypeDialog;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.SecureInputHelper;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrintSettingFragment extends BaseFragment implements View.OnClickListener {

	 Context context;
	 TextView printValueView;
	private RelativeLayout printButtonLayout;
	 TextView printCountView;
	 private RelativeLayout needPrintButton;
	private ImageView printAfterImageView;

	private RelativeLayout printCountButton;
	private RelativeLayout printSizeButton;
	
	EditText remarkContentView;
	private RelativeLayout jjNeedPrintButton;

	 RelativeLayout printDeviceLayout;
	 TextView printDeviceTextView;
	 View printDeviceLineView;
	 RelativeLayout isPrintImgButton;
	 View printImgLineView;
	
	private List<ClsTypeModel> elecSignItems;
	/**
	 * Rebuilt by loadSettings; each entry's value is the printer-type code compared with
	 * AppData.printType.
	 */
	List<ClsTypeModel> printTypes;
	private List<ClsTypeModel> mposItems; 
	MessageDialog dialog;
	int selectedPrinterIndex;
	int count;
	/**
	 * Each list opened in onClick is passed its own constant: typeThree with printTypes, typeFive
	 * with elecSignItems, typeSix with mposItems, typeSeven with copy counts, typeEight with
	 * Bluetooth devices. typeOne is the stored value 1 read from printState and printAfterJJB.
	 */
	private final int typeOne = 1;
	private final int typeThree = 3;
	private final int typeFive = 5;
	private final int typeSix = 6;
	private final int typeSeven = 7;
	private final int typeEight = 8;

	public PrintSettingFragment() {

	}

	/**
	 * Passed to every ChooseClsTypeDialog and MessageDialog opened in onClick.
	 */
	Handler handler = new PrintSettingHandler(this);
	Runnable task = new PrintSettingResetTask(this);

	private void loadSettings() {
		printTypes = new ArrayList<>();
		String[] typeTexts = getActivity().getResources().getStringArray(R.array.print_type);
		for (String type : typeTexts) {
			ClsTypeModel printType = new ClsTypeModel();
			printType.setName(type);
			// Labels map to codes: no-print 0, POS 1, USB 2, xgd 6, V5 7, I9000 8, M3 and P2000
			// both 9, Bluetooth 12, A90 14. Any other label becomes the pad printer with 3.
			// Branches ending in continue add their own entry; the others fall through to the
			// shared add below.
			int index = 9;
			if ("不打印".equals(type)) {
				printType.setName(getString(R.string.no_printer));
				printType.setValue(0);
				printTypes.add(printType);				continue;
			} else if ("POS打印".equals(type)) {
				printType.setName(getString(R.string.pos_printer));
				index = 1;
			} else if ("USB打印".equals(type)) {
				printType.setName(getString(R.string.usb_printer));
				index = 2;
			} else if ("V5打印".equals(type)) {
				printType.setName(getString(R.string.v5_printer));
				index = 7;
			} else if ("新国都打印".equals(type)) {
				 // While AppData.xgdDisabled is true the xgd entry is left out of the list
				 // entirely; continue skips the shared add either way.
				 if (!AppData.xgdDisabled) {
				 printType.setName(getString(R.string.xgd_printer));
				 index = 6;
				 printType.setValue(index);				
				 printTypes.add(printType);				
				 }
				 continue;
			} else if ("I9000打印".equals(type)) {
				printType.setName(getString(R.string.i9000_printer));
				index = 8;
				printType.setValue(index);
				printTypes.add(printType);
				continue;
			} else if ("M3打印".equals(type)) {
				printType.setName(getString(R.string.m3_printer));
				index = 9;
				printType.setValue(index);
				printTypes.add(printType);
				continue;
			} else if ("P2000打印".equals(type)) {
				printType.setName(getString(R.string.p2000_printer));
				// M3 and P2000 share code 9, so when AppData.printType is 9 the name lookup below
				// shows whichever comes first in the array.
				index = 9;
				printType.setValue(index);
				printTypes.add(printType);
				continue;
			} else if ("蓝牙打印".equals(type)) {
				printType.setName(getString(R.string.bluetooth_printer));
				index = 12;
			} else if ("A90打印".equals(type)) {
				printType.setName(getString(R.string.a90_printer));
				index = 14;
			}else {
				printType.setName(getString(R.string.pad_printer));
				index = 3;
			}
			printType.setValue(index);
			printTypes.add(printType);
		}
		SecurePrefs settings = new SecurePrefs(getActivity(), "sharedpreferencesName");
		int printType = AppData.printType;
		// The device row, the print-image toggle and their divider lines appear only for code 12,
		// the Bluetooth entry.
		if (printType == 12) {
			printDeviceLineView.setVisibility(View.VISIBLE);
			printDeviceLayout.setVisibility(View.VISIBLE);
			isPrintImgButton.setVisibility(View.VISIBLE);
			printImgLineView.setVisibility(View.VISIBLE);
			
		}else {
			printDeviceLayout.setVisibility(View.GONE);
			printDeviceLineView.setVisibility(View.GONE);
			isPrintImgButton.setVisibility(View.GONE);
			printImgLineView.setVisibility(View.GONE);
		}
		
		String printDevice = settings.getString("printBlueDevice", "");
		printDeviceTextView.setText(printDevice);
		// Shows the name of the first entry whose code equals AppData.printType. With no match,
		// printValueView keeps its layout text.
		for (int i = 0; i < printTypes.size(); i++) {
			if (printTypes.get(i).getValue() == printType) {
				printValueView.setText(printTypes.get(i).getName());
				break;
			}
		}
		int printCount = AppData.printCount;
		printCountView.setText("" + printCount);
		
		boolean blueToothPrintImg = false;
		blueToothPrintImg = settings.getBoolean("bluetoothIsPrtImg", false);
		if (blueToothPrintImg) {
			isPrintImgButton.setSelected(true);
		}else {
			isPrintImgButton.setSelected(false);
		}
		
		// afterJjbPrint inverts the mapping: with it set, a stored 1 shows unselected; without it,
		// a stored 1 shows selected. A missing key reads as 1, so with afterJjbPrint false both
		// switches start selected on a fresh store.
		if (AppData.afterJjbPrint) {
			if (settings.getInt("printState", 1) == typeOne) {
				needPrintButton.setSelected(false);
			} else {
				needPrintButton.setSelected(true);
			}

			if (settings.getInt("printAfterJJB", 1) == typeOne) {
				jjNeedPrintButton.setSelected(false);
			} else {
				jjNeedPrintButton.setSelected(true);
			}
		} else {
			if (settings.getInt("printState", 1) == typeOne) {
				needPrintButton.setSelected(true);
			} else {
				needPrintButton.setSelected(false);
			}

			if (settings.getInt("printAfterJJB", 1) != typeOne) {
				jjNeedPrintButton.setSelected(false);
			} else {
				jjNeedPrintButton.setSelected(true);
			}
		}

		remarkContentView.setText(settings.getString("printBotRemark", ""));
		SecureInputHelper.disableSoftInput(remarkContentView);

	}

	@Override
	public void refreshData() {
		if (this.titleInterface != null) {
			this.titleInterface.setTitle(getString(R.string.print_setting));
		}
	}

	/**
	 * Moves the device name right past the two tip labels plus 20dp scaled by
	 * AppData.screenDensity. Example: labels of 60px and 80px at density 2.0 give 60 + 80 + 40 =
	 * 180px of left margin.
	 */
	@Override
	protected void initView(View view) {
		TextView view1 = (TextView) view.findViewById(R.id.blueTipTextView2);
		TextView view4 = (TextView) view.findViewById(R.id.blueTipTextView3);
		view1.measure(0, 0);
		view4.measure(0, 0);
		ViewGroup.MarginLayoutParams likeView1 = (ViewGroup.MarginLayoutParams) printDeviceTextView.getLayoutParams();
		likeView1.leftMargin = view1.getMeasuredWidth() + view4.getMeasuredWidth() + (int)(20*AppData.screenDensity);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
	}

	@Override
	public void onClick(View view) {
		// This local shadows the dialog field, so the confirmation case below uses this.dialog to
		// reach the field.
		Dialog dialog = null;

		switch (view.getId()) {
		case R.id.canButton:
			getActivity().finish();
			return;

		case R.id.mposEditText:

			dialog = new ChooseClsTypeDialog(getActivity(), R.style.dialogstyle2, mposItems, typeSix, handler);
			dialog.show();
			break;

		case R.id.elecSignEditText:

			dialog = new ChooseClsTypeDialog(getActivity(), R.style.dialogstyle2, elecSignItems, typeFive, handler);
			dialog.show();
			break;

		case R.id.printButton:

			dialog = new ChooseClsTypeDialog(getActivity(), R.style.dialogstyle2, printTypes, typeThree, handler);
			dialog.show();
			break;

		case R.id.printCountButton:
			List<ClsTypeModel> items = new ArrayList<ClsTypeModel>();
			String[] texts = getActivity().getResources().getStringArray(R.array.print_count);
			for (String text : texts) {
				ClsTypeModel model = new ClsTypeModel();
				model.setName(text);
				items.add(model);
			}

			dialog = new ChooseClsTypeDialog(getActivity(), R.style.dialogstyle2, items, typeSeven, handler);
			dialog.show();
			break;

		case R.id.printSizeButton:

			ToastUtil.show(getActivity(), getString(R.string.mqzzc58gs));
			break;
		
		case R.id.isPrintImgButton:
			// Flips the stored flag and the view's selection together, so the toggle matches what
			// loadSettings shows next time.
			SecurePrefs securePrefs = new SecurePrefs(context, "sharedpreferencesName");
			boolean isChet = securePrefs.getBoolean("bluetoothIsPrtImg", false);
			securePrefs.putBoolean("bluetoothIsPrtImg", !isChet);
			view.setSelected(!view.isSelected());
			break;
		case R.id.printDevice:
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Without a Bluetooth adapter the click does nothing and no dialog opens.
			if (mBluetoothAdapter == null) {
				// Device does not support Bluetooth
				return;
			}
			// Lists only the names of already bonded devices, with no value set. With none, an
			// empty chooser still opens.
			List<ClsTypeModel> bluItems = new ArrayList<ClsTypeModel>();
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			// If there are paired devices
			if (pairedDevices.size() > 0) {
			    // Loop through paired devices
			    for (BluetoothDevice device : pairedDevices) {
			    	ClsTypeModel model = new ClsTypeModel();
			    	model.setName(device.getName());
			    	bluItems.add(model);
			    }
			}
			dialog = new ChooseClsTypeDialog(getActivity(), R.style.dialogstyle2, bluItems, typeEight, handler);
			dialog.show();
			break;
		case R.id.needPrintButton:
			securePrefs = new SecurePrefs(getActivity(), "sharedpreferencesName"
					);
			// Flips printState between 1 and 0, reading a missing key as 1, and flips the
			// selection with it. loadSettings derived that selection from the same key, so the two
			// stay in step under either afterJjbPrint mapping.
			if (securePrefs.getInt("printState", typeOne) == typeOne) {
				securePrefs.putInt("printState", 0);
			} else {
				securePrefs.putInt("printState", typeOne);
			}
			view.setSelected(!view.isSelected());
			break;

		case R.id.jjNeedPrintButton:
			SecurePrefs sharedPrefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
			// Same toggle as printState, applied to the printAfterJJB key.
			if (sharedPrefs.getInt("printAfterJJB", typeOne) == typeOne) {
				sharedPrefs.putInt("printAfterJJB", 0);
			} else {
				sharedPrefs.putInt("printAfterJJB", typeOne);
			}
			view.setSelected(!view.isSelected());
			break;
		
			
		case 280:
		case R.id.queding:

			// A confirmation already on screen is dismissed before the new one replaces it in the
			// field, so only one is shown.
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			this.dialog = new MessageDialog(getActivity(), R.style.dialogstyle2, handler);
			this.dialog.setContentSpan(getString(R.string.sfybcsz), null, true);
			this.dialog.show();

			break;

		default:
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.fragment_print_setting, container, false);
		return view;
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

	/**
	 * Binds every view that loadSettings and initView touch, which is why those two calls come
	 * last.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.context = getActivity();

		printValueView = (TextView) view.findViewById(R.id.printValueTextView);
		printButtonLayout = (RelativeLayout) view.findViewById(R.id.printButton);

		printCountView = (TextView) view.findViewById(R.id.printCountView);

		needPrintButton = (RelativeLayout) view.findViewById(R.id.needPrintButton);
		printAfterImageView = (ImageView) view.findViewById(R.id.printAfterImageView);
		
		printCountButton = (RelativeLayout) view.findViewById(R.id.printCountButton);

		printSizeButton = (RelativeLayout) view.findViewById(R.id.printSizeButton);

		remarkContentView = (EditText) view.findViewById(R.id.remarkContentView);
		
		jjNeedPrintButton = (RelativeLayout) view.findViewById(R.id.jjNeedPrintButton);

		printDeviceLayout = (RelativeLayout) view.findViewById(R.id.printDevice);
		printDeviceTextView = (TextView) view.findViewById(R.id.printDeviceTextView);
		printDeviceLineView = (View) view.findViewById(R.id.printDeviceLineView);
		
		isPrintImgButton = (RelativeLayout) view.findViewById(R.id.isPrintImgButton);
		printImgLineView = (View) view.findViewById(R.id.printImgLineView);
		
		printCountView.setOnClickListener(this);
		printValueView.setOnClickListener(this);
		needPrintButton.setOnClickListener(this);
		
		printCountButton.setOnClickListener(this);
		jjNeedPrintButton.setOnClickListener(this);

		printButtonLayout.setOnClickListener(this);

		printSizeButton.setOnClickListener(this);
		
		printDeviceLayout.setOnClickListener(this);
		isPrintImgButton.setOnClickListener(this);

		titleInterface.setLeftVisible(true);
		// The title-bar save is handled by a listener built around this fragment, not by onClick.
		titleInterface.setRightButton(getString(R.string.save),
				new PrintSettingDialogClickListener(this));

		loadSettings();
		initView(view);
	}

}
