/*
 * Dispatches print-status messages for a byte-array print job held in fragment.printBytes. A what
 * of 13 reports a status code in obj for the job tagged by arg1 1, 2 or 3. Code 7 releases
 * printBytes and sends message 3 to payCardHandler, and code 8 shows a print-error dialog built
 * with fragment.payHandler. A what of 4030 restarts startBytePrint with the same printBytes and
 * arg1. Both 4031 and 4032 release the bytes and advance. Messages run on the looper the handler
 * was created on, so these fragment fields are read and written on that looper's thread.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;

import com.brilavo.smartphonepos.dialog.PrintResDialog;
import com.brilavo.smartphonepos.sxnx.R;

class PrintErrorHandler extends Handler{
	
	final PayCardFragment fragment;
	
	PrintErrorHandler(PayCardFragment fragment){
		
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		// Status report: arg1 selects the branch (1, 2 or 3), and any other arg1 is dropped
		// without dismissing the loading dialog.
		case 13:
			
			switch (msg.arg1) {
			
				case 1:
					
					// The loading dialog is closed before obj is checked, so it closes even when
					// the report carries no code.
					if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
						fragment.loadingDialog.dismiss();
					}
					
					if(msg.obj == null){
						
						return;
					}
					// obj must print as a decimal integer: an Integer 7 prints as "7" and parses
					// back to 7, while text such as "ok" throws NumberFormatException out of
					// handleMessage.
					int code = Integer.parseInt(msg.obj.toString());
					
					switch (code) {
					
					case 7:
						
						// printBytes must be non-null here, since clear() runs on it before the
						// field is set to null, and the list is emptied and released before the
						// next step is signalled.
						fragment.printBytes.clear();
						fragment.printBytes = null;
						// With no payCardHandler the bytes are still released, but nothing is
						// signalled.
						if(fragment.payCardHandler == null){
							return;
						}
						fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
						break;

					case 8:
						
						PrintResDialog dialog1 = new PrintResDialog(fragment.getActivity(),
								R.style.dialogstyle2,fragment.payHandler);
						// The dialog index echoes arg1 and its content is the mispos_print_err
						// string; this branch passes an empty first argument to setContent where
						// branches 2 and 3 pass null.
						dialog1.setIndex(1);
						SpannableString printInfo1 = new SpannableString(fragment.getString(R.string.mispos_print_err));
						dialog1.setContent("",printInfo1, true);
						
						dialog1.show();
						break;
						
					default:
						break;
					}
						
					break;
			
				case 2:
					
					if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
						fragment.loadingDialog.dismiss();
					}
					
					if(msg.obj == null){
						
						return;
					}
					int code2 = Integer.parseInt(msg.obj.toString());
					
					switch (code2) {
					
					case 7:
						
						fragment.printBytes.clear();
						fragment.printBytes = null;
						if(fragment.payCardHandler == null){
							return;
						}
						fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
						break;
						
					case 8:
						
						PrintResDialog dialog1 = new PrintResDialog(fragment.getActivity(),
								R.style.dialogstyle2,fragment.payHandler);
						// Same as branch 1 except for index 2 and a null first argument to
						// setContent.
						dialog1.setIndex(2);
						SpannableString printInfo1 = new SpannableString(fragment.getString(R.string.mispos_print_err));
						dialog1.setContent(null, printInfo1, true);
						dialog1.show();
						break;
						
					default:
						break;
					}
					
					break;
					
				case 3:
					
					if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
						
						fragment.loadingDialog.dismiss();
					}		
					
					if(msg.obj == null){
						
						return;
					}
					int localCode = Integer.parseInt(msg.obj.toString());
					
					switch (localCode) {
					
					case 7:
						
						fragment.printBytes.clear();
						fragment.printBytes = null;
						if(fragment.payCardHandler == null){
							return;
						}
						fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
						break;
						
					case 8:
						
						PrintResDialog dialog2 = new PrintResDialog(fragment.getActivity(),
								R.style.dialogstyle2,fragment.payHandler);
						// Index 3 here; the code-7 and code-8 handling otherwise matches branches
						// 1 and 2.
						dialog2.setIndex(3);
						SpannableString printInfo2 = new SpannableString(fragment.getString(R.string.mispos_print_err));
						dialog2.setContent(null, printInfo2, true);
						dialog2.show();
						break;

					default:
						break;
					}
					
					break;
				default:
					break;
			}
						
			break;
				
		case 4031:
		case 4032:
			
			// Whatever arg1 is, the list is released and message 3 goes to payCardHandler.
			switch (msg.arg1) {
			
			case 1:
				// printBytes is expected non-null on this path too, because clear() is called on
				// it with no check.
				fragment.printBytes.clear();
				fragment.printBytes = null;
				if(fragment.payCardHandler == null){
					return;
				}
				fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
				break;
				
			case 2:
				fragment.printBytes.clear();
				fragment.printBytes = null;
				if(fragment.payCardHandler == null){
					return;
				}
				fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
				break;

			default:
				fragment.printBytes.clear();
				fragment.printBytes = null;
				if(fragment.payCardHandler == null){
					return;
				}
				fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
				break;
			}
			break;
			
		// Retry: every branch calls startBytePrint with the kept printBytes and a value equal to
		// arg1, since cases 1 and 2 pass the value arg1 already holds.
		case 4030:
			
			switch (msg.arg1) {
			
			case 1:
				fragment.startBytePrint(fragment.printBytes, 1);
				break;
				
			case 2:
				fragment.startBytePrint(fragment.printBytes, 2);
				break;
				
			default:
				fragment.startBytePrint(fragment.printBytes, msg.arg1);
				break;
			}
			
			break;
			
		default:
			break;
		}
	}
}
