/*
 * Joins a WPA2 Wi-Fi network named by JavaScript through a ConnectivityManager network request.
 * Once that network is available, the same credentials are also added as a system network
 * suggestion. saveNetworkToSystemAndConnect adds the suggestion and registers a receiver for the
 * post-connection broadcast. Outcomes are written only to the log under the tag "wifiaaa", and
 * nothing is returned to JavaScript.
 */
package com.example.maWifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class maConnect extends UniModule {
    // 保存网络到系统（用于应用外部保持连接）
    private void saveNetworkToSystem(String ssid, String password) {
        // Failures are logged and swallowed, so callers cannot tell whether the suggestion was
        // stored.
        try {
            // 获取WifiManager实例
            WifiManager wifiManager = (WifiManager) mUniSDKInstance.getContext()
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {
                Log.e("wifiaaa", "无法获取WifiManager实例");
                return;
            }

            // 1. 构建WifiNetworkSuggestion（WPA2加密）
            WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password) // 设置密码
                    .setIsAppInteractionRequired(true) // 连接后通知应用
                    .build();

            // addNetworkSuggestions takes a list, so the single suggestion is wrapped in one.
            List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
            suggestions.add(suggestion);

            // 2. 添加到系统
            int status = wifiManager.addNetworkSuggestions(suggestions);

            // 处理添加结果
            if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                Log.d("wifiaaa", "网络已保存到系统，应用退出后可保持连接");
            } else if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE) {
                // A duplicate is treated as already saved, not as an error.
                Log.d("wifiaaa", "网络已存在于系统中，无需重复保存");
            } else {
                Log.e("wifiaaa", "保存网络到系统失败，状态码：" + status);
            }

        } catch (Exception e) {
            Log.e("wifiaaa", "保存网络异常：" + e.getMessage());
        }

    }

    // 后台连接网络（保持在应用外部）
    private void saveNetworkToSystemAndConnect(String ssid, String password) {
        try {
            // 获取WifiManager实例
            WifiManager wifiManager = (WifiManager) mUniSDKInstance.getContext()
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {
                Log.e("wifiaaa", "无法获取WifiManager");
                return;
            }

            // 1. 构建网络建议（添加到系统）
            WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .setIsAppInteractionRequired(true) // 连接后通知应用
                    .build();

            List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
            suggestions.add(suggestion);

            // 2. 添加网络到系统（让系统接管连接管理）
            int status = wifiManager.addNetworkSuggestions(suggestions);
            // Unlike saveNetworkToSystem, a duplicate suggestion counts as a failure here and
            // returns before the receiver is registered.
            if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                Log.e("wifiaaa", "添加推荐网络失败，状态码：" + status);
                return;
            }

            // 3. 监听系统连接到该网络后的广播
            IntentFilter filter = new IntentFilter(
                    WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION
            );
            // A new receiver is registered on every call. The system sends this broadcast only for
            // suggestions built with setIsAppInteractionRequired(true).
            mUniSDKInstance.getContext().registerReceiver(
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION
                                    .equals(intent.getAction())) {
                                Log.d("wifiaaa", "系统已在后台自动连接到网络");
                            }
                        }
                    },
                    filter, Context.RECEIVER_EXPORTED
            );

            Log.d("wifiaaa", "网络已添加到系统，正在后台自动连接...");

        } catch (Exception e) {
            Log.e("wifiaaa", "后台连接异常：" + e.getMessage());
        }
    }

    /**
     * Runs off the UI thread and takes no callback, so JavaScript receives no result.
     */
    @UniJSMethod(uiThread = false)
    public void connect(String name,String pwd) {
        Log.d("wifiaaa", "连接111");

        WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                .setSsid(name)
                .setWpa2Passphrase(pwd)
                .build();


        // Removing the internet capability lets the request match a network without internet
        // access, such as a local device hotspot.
        final NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build();


        final ConnectivityManager connectivityManager = (ConnectivityManager)
                mUniSDKInstance.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only onAvailable is overridden, so a network that is unavailable or lost produces no
        // log.
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                    // Runs once the specifier connection succeeds, so the suggestion is added only
                    // for credentials that actually connected.
                    saveNetworkToSystem(name,pwd);
                Log.d("wifiaaa", "连接成功");

            }
        });

    }



}
