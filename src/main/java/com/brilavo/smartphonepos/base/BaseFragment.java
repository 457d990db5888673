/*
 * Base fragment that requires its host activity to implement TitleInterface and reloads data
 * through its own handler. onResume posts message 13107, which BaseFragmentHandler turns into a
 * call to refreshData before passing the message on to processMessage. Subclasses supply
 * refreshData and may override the empty hooks.
 */
package com.brilavo.smartphonepos.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.FileLogger;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach to the host activity, so subclasses can drive the host's title bar.
	 */
	public TitleInterface titleInterface;
	public Handler handler =new BaseFragmentHandler(this);

	protected void processMessage(Message msg){
		
	}
	
	public abstract void refreshData();
	
	public void initArguments(Bundle args1){
		
	}
	
	protected void initView(View view){
		
	}
	
	public void showToast(String msg,int time){
		Toast.makeText(getActivity(), msg, time).show();
	}
	
	public void postRefresh(boolean trigger){
		if(handler!=null){
			// The Boolean travels in msg.obj; BaseFragmentHandler reacts to what 13107 alone and
			// does not read it.
			handler.sendMessage(handler.obtainMessage(13107, new Boolean(trigger)));
		}
	}

	@Override
	public void onResume() {
		postRefresh(true);
		super.onResume();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	// A host that does not implement TitleInterface makes attach fail with a
        	// ClassCastException naming that host.
        	titleInterface = (TitleInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TitleInterface");
        }
        if(!AppData.isRelease){
        	FileLogger.debug("BaseFragment", "This is "+getClass().getSimpleName());
        }
    }
}
