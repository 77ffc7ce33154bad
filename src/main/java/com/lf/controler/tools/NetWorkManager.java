/*
 * Keeps one process-wide instance with a single receiver on the application context, for
 * connectivity and Wi-Fi state broadcasts; the receiver is never unregistered. Wi-Fi state changes
 * go straight to the Wi-Fi listeners. Any other broadcast re-checks whether the active network is
 * a connected mobile network, and notifies mobile-data listeners only when that answer changes.
 * Listeners sit in plain lists that callers add to and the receiver iterates.
 */
package com.lf.controler.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * Watches connectivity and Wi-Fi state with one receiver on the application context.
 */
public class NetWorkManager {
    public interface IMobileDataListener {
        void onSwitch(boolean newMobileDataState);
    }

    public interface IWifiListener {
        void onStateChange(int state);
    }

    private static NetWorkManager sInstance;
    private final Context mContext;
    private final ArrayList<IMobileDataListener> mMobileListeners = new ArrayList<IMobileDataListener>();
    private final ArrayList<IWifiListener> mWifiListeners = new ArrayList<IWifiListener>();
    /**
     * The last mobile state reported. It is null until the first connectivity broadcast, so that
     * first broadcast always notifies.
     */
    private Boolean mMobileConnected;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // The loop runs over a copy, so a listener can remove itself during its callback
                // without a ConcurrentModificationException.
                for (IWifiListener l : new ArrayList<IWifiListener>(mWifiListeners)) {
                    l.onStateChange(state);
                }
                return;
            }
            boolean mobile = isMobileConnected();
            // For example, moving from Wi-Fi to mobile changes false to true and notifies once
            // with true. A second broadcast while still on mobile notifies no one.
            if (mMobileConnected == null || mMobileConnected != mobile) {
                mMobileConnected = mobile;
                for (IMobileDataListener l : new ArrayList<IMobileDataListener>(mMobileListeners)) {
                    l.onSwitch(mobile);
                }
            }
        }
    };

    private NetWorkManager(Context context) {
        mContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mReceiver, filter);
    }

    public static synchronized NetWorkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetWorkManager(context);
        }
        return sInstance;
    }

    public void addMobileDataListener(IMobileDataListener l) {
        // Adding the same listener twice keeps one entry, so it is called once per change.
        if (!mMobileListeners.contains(l)) {
            mMobileListeners.add(l);
        }
    }

    public void removeMobileDataListener(IMobileDataListener l) {
        mMobileListeners.remove(l);
    }

    public void addWifiListener(IWifiListener l) {
        if (!mWifiListeners.contains(l)) {
            mWifiListeners.add(l);
        }
    }

    public void removeWifiListener(IWifiListener l) {
        mWifiListeners.remove(l);
    }

    @SuppressWarnings("deprecation")
    public boolean isConnect() {
        NetworkInfo info = manager().getActiveNetworkInfo();
        // Any connected active network counts here, mobile or not.
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    private boolean isMobileConnected() {
        NetworkInfo info = manager().getActiveNetworkInfo();
        // Only a connected active network of type TYPE_MOBILE counts. Wi-Fi and no network both
        // read as false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private ConnectivityManager manager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
