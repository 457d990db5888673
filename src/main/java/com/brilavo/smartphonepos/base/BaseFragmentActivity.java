/*
 * Base activity for the app's screens. At creation it applies the saved language, the window flags
 * and the optional secure-screen flag. It drops fragments restored from saved state and adds
 * itself to AppData's activity stack. The stack size decides when one application-wide network
 * receiver is registered (first screen) and unregistered (last screen destroyed). While a screen
 * is started, a HomeWatcher records Home or recent-apps presses in UserPrefs, and the next
 * onResume with a logged-in user may open the gesture-password screen.
 */
package com.brilavo.smartphonepos.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.PosDatabase;
import com.brilavo.smartphonepos.model.GPwdModel;
import com.brilavo.smartphonepos.receiver.NetworkReceiver;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.gesturepwd.SetGesturePwdActivity;
import com.brilavo.smartphonepos.util.AntiHijackingManager;
import com.brilavo.smartphonepos.util.HomeWatcher;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LocaleUtil;
import com.brilavo.smartphonepos.util.PrefsStore;

public class BaseFragmentActivity extends FragmentActivity implements TitleInterface{

	private boolean active = true;
	/**
	 * Becomes true at the end of onCreate; onResume checks it before using inactivityMonitor,
	 * which onCreate creates.
	 */
	private boolean created;
	/**
	 * Handler created with the activity; ActivityHandler passes every message it receives to
	 * processMessage.
	 */
	public Handler mHandler = new ActivityHandler(this);

	/** One receiver for all screens, held by the application so a finished screen does not keep it. */
	private static NetworkReceiver networkReceiver;
	
	private void registerNetworkReceiver() {
        // 实例化网络广播接收器
        networkReceiver = new NetworkReceiver();
        // Listens for both connectivity changes and Wi-Fi state changes.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Because registration uses the application context, onDestroy of the last screen must
        // unregister it explicitly.
        getApplicationContext().registerReceiver(networkReceiver, filter);
    }
	
	protected void processMessage(Message msg) {
		
	}

	/**
	 * The title-bar callbacks here are empty, so fragments calling them through TitleInterface
	 * change nothing unless a subclass overrides them.
	 */
	@Override
	public void setTitleRes(int label) {
		
	}

	@Override
	public void setTitle(String title) {
		
	}

	@Override
	public void setRightIconRes(int iconId) {
		
	}

	@Override
	public void setRightVisible(boolean b) {
		
	}

	@Override
	public void setRightButton(String label, OnClickListener listener) {
		
	}

	@Override
	public void setRightClickListener(OnClickListener rightClickListener) {
		
	}

	@Override
	public void setLeftVisible(boolean b) {
		
	}

	@Override
	public void setBackVisible(boolean b) {
		
	}

	@Override
	public void setLeftButton(String label, OnClickListener listener) {
		
	}
	
	public void showToast(String msg,int time){
		Toast.makeText(this, msg, time).show();
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the language stored under "language" (default 简体中文) before
		// resources load, so the whole activity uses that locale.
		super.attachBaseContext(LocaleUtil.applyLanguage(newBase, PrefsStore
				.getString(this, "language", "简体中文")));
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setNavigationBarColor exists only from API 21, hence the version guard.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();  
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
			window.setNavigationBarColor(getResources().getColor(R.color.white_bg));  
		}
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		if(AppData.secureScreen){
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, 
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		/*获取savedInstanceState不为空时，移除之前保存的fragment  */
		if (savedInstanceState != null) {
	        FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        for(Fragment fragment : fm.getFragments()){
		        if(fragment != null && fragment.isAdded()){
		        	ft.remove(fragment);
		        }
	        }
	        // Allowing state loss avoids an exception if the commit lands after state was saved.
	        ft.commitAllowingStateLoss();
		}
		
		UserPrefs helper = new UserPrefs(this);
		// Clears any stale Home press, so the gesture check in onResume only reacts to presses
		// made after this screen was created.
		helper.setHomeClick(false);
		inactivityMonitor = new HomeWatcher(this);
		
		created = true;
		AppData.getInstance().addActivity(this);
		
		// The size includes this activity, so only the first activity in the list registers the
		// receiver, unless one is still registered.
		if(networkReceiver==null && AppData.getInstance().getActivityStack().size()<=1){
			// networkReceiver is static, so the null check spans every activity instance.
			registerNetworkReceiver();
		}
	}
	
	private HomeWatcher inactivityMonitor;

	@Override
	protected void onDestroy() {
		// Removing this activity first makes a size below one mean the last screen is going away.
		AppData.getInstance().removeActivity(this);
		if(AppData.getInstance().getActivityStack().size()<1){
			if(networkReceiver!=null){
				// A failed unregister is only printed. The field is still cleared, so the next
				// first screen registers a new receiver.
				try{
					getApplicationContext().unregisterReceiver(networkReceiver);
				}catch(Exception e){
					e.printStackTrace();
				}
				networkReceiver = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
		// Runs only when at least one of the three hijack flags is set.
		if(AppData.hijackCheck||AppData.hijackNotice||AppData.hijackProtect){
			AntiHijackingManager.getInstance().onPause(this);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ImageFileUtil.writeLog("", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		active = true;
		if(AppData.hijackCheck||AppData.hijackNotice||AppData.hijackProtect){
			AntiHijackingManager.getInstance().onResume(this);
		}
		if (created) {
			UserPrefs helper = new UserPrefs(this);
			// A new listener is attached on each resume, and onStop unregisters the watcher, so
			// presses count only while this screen is started.
			inactivityMonitor.setListener(new IdleCallback(this, helper));
			inactivityMonitor.register();
			// A gesture check needs a recorded Home press and a logged-in user with a non-null
			// scr_id. The stored record is then loaded for AppData.landModel's staff number.
			if (helper.isHomeClick() &&
					AppData.getInstance().userInfo != null && AppData.getInstance().userInfo.getScr_id() != null) {
				
				PosDatabase pf = new PosDatabase(this);
				GPwdModel pm=pf.loadGpwd(AppData.landModel.getStaffno());
				pf.close();
				// A type of 0 skips the check. Type 1 opens SetGesturePwdActivity with the stored
				// gesture under "code" and an extra "type" of 1.
				if (pm.getPwdType() != 0) {
					if (pm.getPwdType() == 1) {
						Intent intent = new Intent(this, SetGesturePwdActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("code", pm.getGesP());
						intent.putExtras(bundle);
						intent.putExtra("type", 1);
						startActivity(intent);
					}else{
						pm.getPwdType();
					}
				}
				// Cleared even when no screen opened, so one Home press leads to at most one
				// check.
				helper.setHomeClick(false);
			}
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ImageFileUtil.writeLog("", "onSaveInstanceState:"+(outState!=null));
		if(AppData.landModel!=null){
			UserPrefs helper = new UserPrefs(this);
			// Whenever state is saved, the current landModel is written to UserPrefs as JSON.
			helper.saveUserData(AppData.gson.toJson(AppData.landModel));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	protected void onStop() {
		active = false;
		if(inactivityMonitor!=null){
			// Pairs with the register call in onResume.
			inactivityMonitor.unregister();
		}
		super.onStop();
	}
}
