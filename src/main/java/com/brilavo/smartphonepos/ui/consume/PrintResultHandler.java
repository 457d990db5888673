/*
 * Dispatches print-status messages for a print job built from fragment.lastPrintModel. A what of
 * 65896 carries a job tag in arg1 and a result code in obj. Code 1 sends message 3 to
 * payCardHandler, and codes 3 and 5 show a PrintResDialog wired to fragment.printHandler with part
 * of its message in red. A what of 4030 reprints lastPrintModel with arg1, and 4031 or 4032 only
 * advance payCardHandler. Unlike the byte-array handler, no data is released here, and any arg1 on
 * 65896 is handled, not only 1 to 3.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.brilavo.smartphonepos.dialog.PrintResDialog;
import com.brilavo.smartphonepos.sxnx.R;

class PrintResultHandler extends Handler{

	final PayCardFragment fragment;
	
	PrintResultHandler(PayCardFragment fragment){
		
		this.fragment = fragment;
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		// Result report: every arg1 value reaches a branch, and each branch first dismisses the
		// loading dialog, then stops if obj is null.
		case 65896:
			
			switch (msg.arg1) {
			case 1:
				
				if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
					fragment.loadingDialog.dismiss();
				}
				
				// Returning here also skips payCardHandler, so a report without a code produces no
				// next step.
				if(msg.obj == null){
					
					return;
				}
				// obj must print as a decimal integer, or parseInt throws NumberFormatException.
				// Codes 3 and 5 show a dialog, 1 sends message 3 to payCardHandler, and any other code
				// is ignored.
				int code = Integer.parseInt(msg.obj.toString());
				
				switch (code) {
				
				// Code 3, printer not connected: only the tag-1 branch adds a title and a body
				// that begins with the prefix USB.
				case 3:
					
					PrintResDialog dialog1 = new PrintResDialog(fragment.getActivity(),
							R.style.dialogstyle2,fragment.printHandler);
					dialog1.setIndex(1);
					SpannableString printInfo1 = new SpannableString("USB打印机未连接，请连接后重试");
					// Indices 0 to 5 hold USB plus three Han characters, so the span from 6 up to
					// an exclusive 9 colors the next three characters, the not-connected words.
					printInfo1.setSpan(new ForegroundColorSpan(Color.RED), 6,
							9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					dialog1.setContent("打印机未连接，请连接后重试", printInfo1, true);
					
					dialog1.show();
					break;

				// Code 5, paper out: the dialog is built like the one for code 3, with a different
				// message.
				case 5:
					
					PrintResDialog dialog2 = new PrintResDialog(fragment.getActivity(),
							R.style.dialogstyle2,fragment.printHandler);
					dialog2.setIndex(1);
					SpannableString printInfo2 = new SpannableString("USB打印机缺纸，请放入打印纸后重试");
					// The span from 6 up to an exclusive 8 colors the two characters after the
					// same six-character prefix, the out-of-paper words.
					printInfo2.setSpan(new ForegroundColorSpan(Color.RED), 6,
							8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					dialog2.setContent("打印机缺纸，请放入打印纸后重试", printInfo2, true);
					
					dialog2.show();
					break;
					
				// Code 1 opens no dialog; it sends message 3 to payCardHandler, and it does
				// nothing when that handler is null.
				case 1:
					if(fragment.payCardHandler == null){
						return;
					}
					fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
					break;
	
				default:
					break;
				}
						
				break;
			// Tags 2 and 3 mirror tag 1 but pass a null title and drop the USB prefix, so the red
			// spans start three characters earlier, at 3 to 6 and 3 to 5.
			case 2:
				
				if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
					fragment.loadingDialog.dismiss();
				}
				
				if(msg.obj == null){
					
					return;
				}
				int code2 = Integer.parseInt(msg.obj.toString());
			
				switch (code2) {
				
				case 3:
					
					PrintResDialog dialog1 = new PrintResDialog(fragment.getActivity(),
							R.style.dialogstyle2,fragment.printHandler);
					dialog1.setIndex(2);
					SpannableString printInfo1 = new SpannableString("打印机未连接，请连接后重试");
					printInfo1.setSpan(new ForegroundColorSpan(Color.RED), 3,
							6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					dialog1.setContent(null, printInfo1, true);
					
					dialog1.show();
					break;

				case 5:
					
					PrintResDialog dialog2 = new PrintResDialog(fragment.getActivity(),
							R.style.dialogstyle2,fragment.printHandler);
					dialog2.setIndex(2);
					SpannableString printInfo2 = new SpannableString("打印机缺纸，请放入打印纸后重试");
					printInfo2.setSpan(new ForegroundColorSpan(Color.RED), 3,
							5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					dialog2.setContent(null, printInfo2, true);
					
					dialog2.show();
					break;
					
				case 1:
					if(fragment.payCardHandler == null){
						return;
					}
					fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
					break;
	
				default:
					break;
				}
						
				break;
			// Tag 3 differs from tag 2 only in the dialog index.
			case 3:
				
				if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
					fragment.loadingDialog.dismiss();
				}
				
				if(msg.obj == null){
					
					return;
				}
				int code3 = Integer.parseInt(msg.obj.toString());
				
				switch (code3) {
				
				case 3:
					
					PrintResDialog dialog1 = new PrintResDialog(fragment.getActivity(),
							R.style.dialogstyle2,fragment.printHandler);
					dialog1.setIndex(3);
					SpannableString printInfo1 = new SpannableString("打印机未连接，请连接后重试");
					printInfo1.setSpan(new ForegroundColorSpan(Color.RED), 3,
							6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					dialog1.setContent(null, printInfo1, true);
					
					dialog1.show();
					break;

				case 5:
					
					PrintResDialog dialog2 = new PrintResDialog(fragment.getActivity(),
							R.style.dialogstyle2,fragment.printHandler);
					dialog2.setIndex(3);
					SpannableString printInfo2 = new SpannableString("打印机缺纸，请放入打印纸后重试");
					printInfo2.setSpan(new ForegroundColorSpan(Color.RED), 3,
							5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					dialog2.setContent(null, printInfo2, true);
					
					dialog2.show();
					break;
					
				case 1:
					if(fragment.payCardHandler == null){
						return;
					}
					fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
					break;

				default:
					break;
				}
						
				break;
			// Any other tag uses arg1 itself as the dialog index, so values beyond 3 still get a
			// dialog, with texts and spans matching tags 2 and 3.
			default:
				
				if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
					fragment.loadingDialog.dismiss();
				}
				
				if(msg.obj == null){
					
					return;
				}
				int code4 = Integer.parseInt(msg.obj.toString());
				
				switch (code4) {
				
				case 3:
					
					PrintResDialog dialog1 = new PrintResDialog(fragment.getActivity(),
							R.style.dialogstyle2,fragment.printHandler);
					dialog1.setIndex(msg.arg1);
					SpannableString printInfo1 = new SpannableString("打印机未连接，请连接后重试");
					printInfo1.setSpan(new ForegroundColorSpan(Color.RED), 3,
							6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					dialog1.setContent(null, printInfo1, true);
					
					dialog1.show();
					break;

				case 5:
					
					PrintResDialog dialog2 = new PrintResDialog(fragment.getActivity(),
							R.style.dialogstyle2,fragment.printHandler);
					dialog2.setIndex(msg.arg1);
					SpannableString printInfo2 = new SpannableString("打印机缺纸，请放入打印纸后重试");
					printInfo2.setSpan(new ForegroundColorSpan(Color.RED), 3,
							5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					dialog2.setContent(null, printInfo2, true);
					
					dialog2.show();
					break;
					
				case 1:
					if(fragment.payCardHandler == null){
						return;
					}
					fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
					break;

				default:
					break;
				}
						
				break;
			}
			
			break;
				
		case 4031:	
		// 4031 and 4032 share one path. Every arg1 value sends message 3 to payCardHandler, or does
		// nothing when payCardHandler is null.
		case 4032:	
			
			switch (msg.arg1) {	
			case 1:
				if(fragment.payCardHandler == null){
					return;
				}
				fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
				break;
			
			case 2:
				if(fragment.payCardHandler == null){
					return;
				}
				fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
				break;
				
			default:
				if(fragment.payCardHandler == null){
					return;
				}
				fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(3));
				break;
			}	
				
			break;	
			
		// Reprint: each branch calls startPrint with lastPrintModel and a value equal to arg1, so
		// every tag has the same effect.
		case 4030:
			
			switch (msg.arg1) {
			
				case 1:
					fragment.startPrint(fragment.lastPrintModel, 1);
					break;
					
				case 2:
					fragment.startPrint(fragment.lastPrintModel, 2);
					break;
					
				case 3:
					fragment.startPrint(fragment.lastPrintModel, 3);
					break;

				default:
					fragment.startPrint(fragment.lastPrintModel, msg.arg1);
					break;
			}
			break;	
		
		default:
			break;
		}
	}
}
