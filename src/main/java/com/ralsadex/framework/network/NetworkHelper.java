/*
 * Reports connectivity through one shared instance. getNetworkStatus reads the active network from
 * ConnectivityManager, and the instance checks use the context saved by registerNetworkSensor. The
 * receiver registered there computes the status and passes it to every inductor.
 */
package com.ralsadex.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态工具。registerNetworkSensor must be called once with the application context: the
 * instance queries use that context, and inductors hear of connectivity changes from then on
 * (on the main thread, where the receiver runs).
 */
public class NetworkHelper {

    public enum NetworkStatus {
        NetworkNotReachable,
        ReachableViaWiFi,
        ReachableViaWWAN,
    }

    public interface NetworkInductor {
        public void onNetworkChanged(NetworkStatus status);
    }

    private static final NetworkHelper sHelper = new NetworkHelper();

    private Context mContext;
    /**
     * A CopyOnWriteArrayList lets inductors be added or removed from other threads, or by an
     * inductor inside its own callback, without disturbing a delivery loop in progress.
     */
    private final List<NetworkInductor> mInductors = new CopyOnWriteArrayList<NetworkInductor>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status is computed once per broadcast, and the same value goes to every
            // inductor.
            NetworkStatus status = getNetworkStatus(context);
            for (NetworkInductor inductor : mInductors) {
                inductor.onNetworkChanged(status);
            }
        }
    };

    public static NetworkHelper sharedHelper() {
        return sHelper;
    }

    public synchronized void registerNetworkSensor(Context context) {
        // Later calls return at once, so the receiver is registered only once, whatever context is
        // passed.
        if (mContext != null) {
            return;
        }
        // The application context lives as long as the process, so the saved context and the
        // receiver outlast any activity that made the call.
        mContext = context.getApplicationContext();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addNetworkInductor(NetworkInductor inductor) {
        // Duplicates are found with equals, so adding the same inductor twice still gives one
        // callback per change.
        if (!mInductors.contains(inductor)) {
            mInductors.add(inductor);
        }
    }

    public void removeNetworkInductor(NetworkInductor inductor) {
        mInductors.remove(inductor);
    }

    /**
     * False until registerNetworkSensor has given the helper a context.
     */
    public boolean isNetworkAvailable() {
        Context context = mContext;
        return context != null && getNetworkStatus(context) != NetworkStatus.NetworkNotReachable;
    }

    public boolean isWifiActive() {
        Context context = mContext;
        return context != null && getNetworkStatus(context) == NetworkStatus.ReachableViaWiFi;
    }

    private static NetworkStatus getNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NetworkNotReachable;
        }
        // Any connected type other than Wi-Fi, such as mobile or Ethernet, is reported as
        // ReachableViaWWAN.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.ReachableViaWiFi
                : NetworkStatus.ReachableViaWWAN;
    }
}
