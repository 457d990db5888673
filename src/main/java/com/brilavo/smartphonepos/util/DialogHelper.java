/*
 * Creates and shows the app's dialogs in one shared style, each bound to the caller's Handler.
 * Most show methods keep one instance per kind in a static field, dismiss that field's dialog if
 * it is still showing, then build and store a replacement; dismissAll closes whatever those fields
 * hold. createMessageDialog instead returns a dialog it never stores, so neither the show methods
 * nor dismissAll can reach it. The shorter overloads delegate with default values: -1 for the
 * selected index and true for cancelable.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.os.Handler;

import com.brilavo.smartphonepos.dialog.InputDialog;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.dialog.SelectDialog;
import com.brilavo.smartphonepos.dialog.SelectDialog2;
import com.brilavo.smartphonepos.dialog.UpdateDialog;
import com.brilavo.smartphonepos.sxnx.R;

public class DialogHelper {
    private static MessageDialog messageDialog;
    private static UpdateDialog tipDialog;
    private static SelectDialog2 loadingDialog;
    private static SelectDialog confirmDialog;
    private static InputDialog countdownDialog;
    
    
    public static MessageDialog createMessageDialog(Context context, String content,
			int iconType, int selectedIndex, String okText, String cancelText,Handler handler) {
    	// Defaults cancelable to true.
    	return createMessageDialog(context, content,
    			iconType, selectedIndex, okText,cancelText,true,handler);
    }
    
    public static MessageDialog createMessageDialog(Context context, String content,
			int iconType, int selectedIndex, String okText, String cancelText,boolean cancelable,Handler handler) {
    	// This local shadows the static messageDialog field, so the returned dialog is not tracked
    	// or replaced by showMessageDialog.
    	MessageDialog messageDialog = new MessageDialog(context, R.style.dialogstyle2, handler);
		messageDialog.setContentSpan(content, null, true);
		messageDialog.setIconType(iconType);
		messageDialog.setSelectedIndex(selectedIndex);
        // The button labels are applied after show(); a null text leaves that button's label
        // unchanged.
        messageDialog.show();
        if(okText != null)messageDialog.setSureButtonText(okText);
        if(cancelText != null)messageDialog.setCancelButtonText(cancelText);
        messageDialog.setCancelable(cancelable);
		return messageDialog;
    }
    
    public static void dismissAll(){
    	// Each dialog is dismissed only when its field is set and still showing. The fields keep
    	// their references afterwards, and exceptions from dismiss are not caught here.
    	if(loadingDialog != null && loadingDialog.isShowing()){
    		loadingDialog.dismiss();
    	}
    	
    	if(tipDialog != null && tipDialog.isShowing()){
    		tipDialog.dismiss();
    	}
    	
    	if(confirmDialog != null && confirmDialog.isShowing()){
    		confirmDialog.dismiss();
    	}
    	
    	if(messageDialog != null && messageDialog.isShowing()){
    		messageDialog.dismiss();
    	}
    	if(countdownDialog != null && countdownDialog.isShowing()){
    		countdownDialog.dismiss();
    	}
    }

    public static void showCountdownDialog(Context context, Handler handler,int timeout){
    	if(countdownDialog != null && countdownDialog.isShowing()){
    		try{countdownDialog.dismiss();}
    		catch(Exception e){
    			countdownDialog = null;
				e.printStackTrace();
    		}
    	}
		// timeout goes straight to the InputDialog constructor, which decides how it is used.
		countdownDialog = new InputDialog(context, R.style.dialogstyle2, handler,timeout);
		countdownDialog.show();
    }
    
    public static void showMessageDialog(String message,int iconType,int selectedIndex,Context context,Handler handler){
    	showMessageDialog(message,iconType,selectedIndex,true,context,handler);
    }
    public static void showMessageDialog(String message,int iconType,int selectedIndex,boolean cancelable,Context context,Handler handler){
    	if(messageDialog != null && messageDialog.isShowing()){
    		try{messageDialog.dismiss();}
    		catch(Exception e){
    			messageDialog = null;
				e.printStackTrace();
    		}
    	}
		messageDialog = new MessageDialog(context, R.style.dialogstyle2, handler);
		// -1 stands for no index given; the dialog then gets 10000 + 88, the same value
		// showLoadingDialog and showTipDialog set.
		if(selectedIndex != -1){
			messageDialog.setSelectedIndex(selectedIndex);
		} else {
			messageDialog.setSelectedIndex(10000 + 88);
		}
		messageDialog.setCancelable(cancelable);
		messageDialog.setIconType(iconType);
		// The cancel button is hidden, so the message dialog shows only the confirm button.
		messageDialog.setShowCancelButton(false);
		messageDialog.setContentSpan(message, null, true);
		messageDialog.show();
    }
    
    public static void showMessageDialog(String message,int iconType,Context context,Handler handler){
    	showMessageDialog(message,iconType,-1,true,context,handler);
    }
    
    public static void showLoadingDialog(String message,Context context,Handler handler) {
    	// A null context returns early and leaves any current loading dialog showing.
    	if (context == null) {
            return;
        }
    	if(loadingDialog != null && loadingDialog.isShowing()){
    		try{
    		loadingDialog.dismiss();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
        loadingDialog = new SelectDialog2(context, R.style.dialogstyle2, handler);
        loadingDialog.setRequestCode(10000 + 88);
        loadingDialog.setShowCancelButton(false);
        // Not cancelable, so the user cannot back out of it; within this class only dismissAll or
        // the next showLoadingDialog call closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContent(message, null, true);
        loadingDialog.show();
    }
    
    public static void showConfirmDialog(String title, String message, String tag, int selectedIndex,
            Context context,Handler handler) {
    	showConfirmDialog(title, message, tag, selectedIndex,
            context,handler,true);
    }
    
    public static void showConfirmDialog(String title, String message, String tag, int selectedIndex,
            Context context,Handler handler,boolean cancelable) {
    	if (confirmDialog != null && confirmDialog.isShowing()) {
    		try{
    			confirmDialog.dismiss();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
        }
        // title and message go to the constructor, while tag is the text shown as spanned content.
        confirmDialog = new SelectDialog(context, title, message, R.style.dialogstyle2, handler);
        confirmDialog.setSpannedContent(tag, null, true);
        confirmDialog.setSelectedIndex(selectedIndex);
        confirmDialog.setCancelable(cancelable);
        confirmDialog.show();
    }
    
    public static void showConfirmDialog(String title, String message, String tag,
            Context context,Handler handler) {
    	showConfirmDialog(title,message,tag,-1,context,handler);
    }
    
    public static void showConfirmDialog(boolean showCancel, String title, String message, int selectedIndex,
            Context context,Handler handler) {
    	if (confirmDialog != null && confirmDialog.isShowing()) {
    		try{
    			confirmDialog.dismiss();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
        }
    	// This overload passes showCancel to the constructor, shows message as the content, and
    	// leaves cancelability at the SelectDialog default.
    	confirmDialog = new SelectDialog(context,showCancel, title, R.style.dialogstyle2, handler);
        confirmDialog.setSpannedContent(message, null, true);
        confirmDialog.setSelectedIndex(selectedIndex);
        confirmDialog.show();
    }
    
    public static void showConfirmDialog(boolean showCancel, String title, String message, 
    		Context context,Handler handler) {
        showConfirmDialog(showCancel,  title, message, -1,
                context,handler);
    }
    
    public static void showSimpleDialog(String content,Context context,Handler handler) {
    	// Shares the confirmDialog slot, so a simple dialog and a confirm dialog replace each
    	// other.
    	if(confirmDialog != null && confirmDialog.isShowing()){
    		try{
    			confirmDialog.dismiss();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	confirmDialog = new SelectDialog(context, R.style.dialogstyle2, handler);
    	confirmDialog.setSpannedContent(content, null, true);
        confirmDialog.show();
    }
    
    public static void showTipDialog(String message, Context context,Handler handler) {
    	if(tipDialog != null && tipDialog.isShowing()){
    		try{
    			tipDialog.dismiss();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	tipDialog = new UpdateDialog(context, R.style.dialogstyle2, handler);
    	tipDialog.setSelectedIndex(10000 + 88);
    	// Unlike showMessageDialog, this dialog keeps its cancel option visible.
    	tipDialog.setShowCancel(true);
    	tipDialog.setSpannedContent(message, null, true);
        tipDialog.show();
    }
    
}
