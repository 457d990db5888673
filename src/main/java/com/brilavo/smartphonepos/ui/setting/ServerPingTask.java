/*
 * Starts one ping of the host part of the configured server URL, with the fragment's callback
 * receiving the result. Before pinging, it stamps the probe start in milliseconds and, on the
 * first probe only, the whole test start in seconds.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class ServerPingTask implements Runnable {
	
	final SysSettingParamsFragment fragment;

		ServerPingTask(SysSettingParamsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			String url = AppData.serverUrl;
			String ip=url.substring(0, url.lastIndexOf("/"));
			//截取ip;
			if(ip.contains("http://")){
				ip = ip.replace("http://", "");
			}else if(ip.contains("https://")){
				ip = ip.replace("https://", "");
			}
			fragment.startTime = System.currentTimeMillis();
			if(fragment.netTestStart==0){
				fragment.netTestStart = System.currentTimeMillis()/1000;
			}
			NetworkUtil2.ping(ip, fragment.callback);	
		  }
		}
