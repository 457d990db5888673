package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The network check, the kind of network, and a timed reach of the server.
 * (Switching networks is com.brilavo.smartphonepos.network.NetworkUtil2.)
 */
public class NetworkUtil2 {

    /** Hears how a {@link #ping} ended: code 0 and the delay in ms when it was reached, else 1. */
    public interface ResultCallback {
        void onResult(int code, String delay);
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Whether a network is up; with {@code orConnecting} a network that is still connecting counts too.
     */
    public static boolean isNetworkAvailable(Context context, boolean orConnecting) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return false;
        }
        return orConnecting ? info.isConnectedOrConnecting() : info.isConnected();
    }

    /** -1 without a network, 0 on Wi-Fi or a wired network, else the mobile network's subtype. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return info.getSubtype();
        }
        return 0;
    }

    /** Opens a connection to "host[:port]" (port 80 unless given) and reports how long it took. */
    public static void ping(String address, ResultCallback callback) {
        String host = address;
        int port = 80;
        int colon = address.lastIndexOf(':');
        if (colon > 0) {
            host = address.substring(0, colon);
            try {
                port = Integer.parseInt(address.substring(colon + 1));
            } catch (NumberFormatException e) {
                host = address;
            }
        }
        int timeout = 3000;
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            callback.onResult(0, String.valueOf(System.currentTimeMillis() - start));
        } catch (Exception e) {
            callback.onResult(1, String.valueOf(timeout));
        }
    }
}
