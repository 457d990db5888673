/*
 * Static store of connection state shared across the app: a transfer record, a packet sequence,
 * key and MAC buffers, link-status codes and handles to Android system services.
 * initSystemServices reads AppState.context, so it must run after that field is set, as
 * SdkInitializer.init does.
 */
package com.melmerio.trans.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.melmerio.trans.api.constants.AppConstants;
import com.melmerio.trans.api.data.TransRecord;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ConnectionState
{
    /**
     * This is the standard Bluetooth Serial Port Profile UUID.
     */
    private final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BluetoothSocket socket = null;
	private static OutputStream outStream = null;
	private static InputStream inStream = null;
	private static BluetoothAdapter btAdapter = null;
	public static TransRecord dataHub = new TransRecord();
	public static short packetSeq = 0;
	public static Uri apnUri = Uri.parse("content://telephony/carriers");
	public static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	
	private static WifiManager wifiManager = null;
	private static ConnectivityManager connManager = null;
	private static TelephonyManager telephonyManager = null;
	
	public static Reserved appState = null;
	/**
	 * These buffers are 16 and 6 bytes and are allocated once, at class load.
	 */
	public static byte[] keyBuffer = new byte[16];
	public static byte[] macAddress = new byte[6];
	
	public static void initSystemServices()
	{
	    // Throws NullPointerException if AppState.context is still null.
	    wifiManager = (WifiManager)AppState.context.getSystemService(Context.WIFI_SERVICE);
	    connManager = (ConnectivityManager)AppState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}	
	
	
	public static int errorCode = 0;
	private static int state = 0;
	/**
	 * Built once, when the class initializes, from AppConstants.value. Later changes that
	 * SdkInitializer makes to that value do not reach this string.
	 */
	public static String securityPath = AppConstants.value + "security";
	/**
	 * The three constants below give the values 0, 1 and 2 for linkStatus.
	 */
	public static int linkStatus = 0;
	public static int linkNone = 0;
	public static int linkUp = 1;
	public static int linkDown = 2;
	public static int bufferSize = 256;
	
	public abstract static class Reserved
	{ 		
	}

}
