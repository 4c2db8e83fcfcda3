/*
 * Lets uni-app JavaScript read the name of a bonded device connected over the Bluetooth A2DP
 * profile, and handles the permissions around that query. A call to blueToothName checks
 * permission. executeBluetoothLogic then opens an A2DP profile proxy, and its listener hands the
 * proxy to processConnectedDevices, which answers the callback. launchPermissionRequest parks its
 * callback in callbackPool and asks the system for permissions. Later, onRequestPermissionsResult
 * or onActivityResume takes the callback out of the pool and reruns the query. Every reply is a
 * JSON object with code and message, plus data holding the device name on success.
 */
package com.example.bluetoothplugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class BluetoothModule extends UniModule {
    private static final String TAG = "MiNisPlugin";
    /**
     * Callbacks waiting on a permission outcome, keyed by System.identityHashCode of the callback.
     * That same number is passed to the system as the permission request code, so a result can be
     * matched back to its callback.
     */
    private final SparseArray<UniJSCallback> callbackPool = new SparseArray<>();

    /**
     * Returns null when the instance context is not an Activity, for example an application
     * context, so callers check for null before requesting permissions or starting an intent.
     */
    private Activity getUniActivity() {
        return mUniSDKInstance.getContext() instanceof Activity
                ? (Activity) mUniSDKInstance.getContext()
                : null;
    }

    @UniJSMethod(uiThread = true)
    public void blueToothName(JSONObject options, UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();
        // Without a context no permission check or profile proxy is possible, so the call ends
        // with 500.
        if (context == null) {
            sendErrorResult(callback, 500, "上下文不可用");
            return;
        }

        // 无权限时直接拒绝
        if (!BluetoothUtils.checkBluetoothPermission(context)) {
            sendErrorResult(callback, 403, "未开通蓝牙权限");
            return;
        }

        int requestCode = System.identityHashCode(callback);
        if (!BluetoothUtils.checkBluetoothPermission(context)) {
            callbackPool.put(requestCode, callback);
            requestPermissions(requestCode);
        } else {
            // The reply comes later, from the profile listener, not from this call.
            executeBluetoothLogic(options, callback);
        }
    }

    /**
     * Checks run in order: no adapter gives 404, then a disabled adapter gives 401. Otherwise
     * getProfileProxy binds asynchronously and the callback is answered from onServiceConnected.
     * The permission paths pass options as null.
     */
    private void executeBluetoothLogic(JSONObject options, UniJSCallback callback) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                sendErrorResult(callback, 404, "设备不支持蓝牙");
                return;
            }

            if (!bluetoothAdapter.isEnabled()) {
                sendErrorResult(callback, 401, "请先启用蓝牙");
                return;
            }

            bluetoothAdapter.getProfileProxy(
                    mUniSDKInstance.getContext(),
                    new BluetoothProfile.ServiceListener() {
                        @Override
                        public void onServiceConnected(int profile, BluetoothProfile proxy) {
                            // Devices are read before the proxy is closed, because
                            // getConnectedDevices works through the open proxy.
                            processConnectedDevices(profile, proxy, callback);
                            // 防止内存泄漏
                            bluetoothAdapter.closeProfileProxy(profile, proxy);
                        }

                        @Override
                        public void onServiceDisconnected(int profile) {
                        }
                    },
                    BluetoothProfile.A2DP
            );
        } catch (Exception e) {
            // Exceptions thrown while requesting the proxy, such as a SecurityException, become a
            // 500 carrying the exception message.
            sendErrorResult(callback, 500, "蓝牙操作异常: " + e.getMessage());
        }
    }

    private void processConnectedDevices(int profile, BluetoothProfile proxy, UniJSCallback callback) {
        try {
            // Checked again because the listener runs after the request, and permission may have
            // changed in between.
            if (!BluetoothUtils.checkBluetoothPermission(mUniSDKInstance.getContext())) {
                sendErrorResult(callback, 403, "蓝牙权限未授予");
                return;
            }

            List<BluetoothDevice> devices = proxy.getConnectedDevices();
            JSONObject result = new JSONObject();
            if (!devices.isEmpty()){
                // The first bonded device wins and the return stops the loop, so the callback is
                // invoked once. Example: with two connected devices, the first unbonded and the
                // second bonded, the reply is 200 with the second device's name.
                for (BluetoothDevice device : devices) {
                    try {
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            result.put("code",200);
                            result.put("data",device.getName());
                            result.put("message","操作成功");
                            callback.invoke(result);
                            return;
                        }
                    } catch (SecurityException e) {
                        // 单个设备权限异常处理
                        sendErrorResult(callback, 403, "权限不足: " + e.getMessage());
                        return;
                    }
                }
            }
            // Reached when no device is connected or none of the connected ones is bonded.
            result.put("code",204);
            result.put("message","未发现已配对设备");
            callback.invoke(result);

        } catch (Exception e) {
            sendErrorResult(callback, 500, "设备查询异常: " + e.getMessage());
        }
    }

    /**
     * When no Activity is available, the pooled callback for this code receives a 500 instead of a
     * permission dialog.
     */
    private void requestPermissions(int requestCode) {
        Activity activity = getUniActivity();
        if (activity == null) {
            sendErrorResult(callbackPool.get(requestCode), 500, "Activity不可用");
            return;
        }

        ActivityCompat.requestPermissions(
                activity,
                BluetoothUtils.getRequiredPermissions(),
                requestCode
        );
    }

    /**
     * When permission is missing, a code 111 notice goes out through invokeAndKeepAlive, so the
     * same callback can still receive the final result. When permission is already held, no notice
     * is sent, but the request is still made and its result reruns the query.
     */
    @UniJSMethod(uiThread = true)
    public void launchPermissionRequest(JSONObject options, UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();
        if(!BluetoothUtils.checkBluetoothPermission(context)){
            // 中间通知, 回调须保留给之后的权限结果
            JSONObject notice = new JSONObject();
            notice.put("code", 111);
            notice.put("message", "in launchPermissionRequest");
            callback.invokeAndKeepAlive(notice);
        }
        int requestCode = System.identityHashCode(callback);
        callbackPool.put(requestCode, callback);

        Activity activity = getUniActivity();
        if (activity == null) {
            sendErrorResult(callback, 500, "Activity不可用");
            return;
        }

        ActivityCompat.requestPermissions(
                activity,
                BluetoothUtils.getRequiredPermissions(),
                requestCode
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }

        // Request codes that are not in the pool are ignored.
        UniJSCallback callback = callbackPool.get(requestCode);
        if (callback != null) {
            if (allGranted) {
                // 权限申请完成再次执行蓝牙逻辑
                executeBluetoothLogic(null, callback);
            } else {
                sendErrorResult(callback, 403, "权限被拒绝");
                // Opens this app's system settings page so the user can grant the permission by
                // hand after the 403 reply.
                openAppSettings();
            }
            callbackPool.remove(requestCode);
        }
    }

    private void openAppSettings() {
        Activity activity = getUniActivity();
        if (activity != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }

    /**
     * Uses invoke rather than invokeAndKeepAlive, so this is the closing message for that
     * callback.
     */
    private void sendErrorResult(UniJSCallback callback, int code, String message) {
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("message", message);
        callback.invoke(error);
    }

    @Override
    public void onActivityResume() {
        // Drains every pooled callback. Each one reruns the query if permission is now held, and
        // is dropped without a reply otherwise. The loop walks backwards so that removals do not
        // shift entries it has not visited yet.
        if (callbackPool.size() > 0){
            // 倒序遍历，删除元素时不会跳过后续回调
            for (int i = callbackPool.size() - 1; i >= 0; i--) {
                int code = callbackPool.keyAt(i);
                UniJSCallback callback = callbackPool.get(code);
                if(BluetoothUtils.checkBluetoothPermission(mUniSDKInstance.getContext())){
                    executeBluetoothLogic(null,callback);
                }
                callbackPool.remove(code);
            }
        }
    }
}
