/*
 * Decides which runtime permissions Bluetooth access needs for the running Android version.
 * checkBluetoothPermission tests them and getRequiredPermissions lists them for a request; both
 * branch on the same SDK level and name the same two permissions, so a granted request passes the
 * check.
 */
package com.example.bluetoothplugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {

    // 检查蓝牙权限的静态方法
    public static boolean checkBluetoothPermission(Context context) {
        // From Android 12 (API 31), BLUETOOTH_CONNECT and BLUETOOTH_SCAN replace the older
        // BLUETOOTH plus location pair. Both permissions in a pair must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 安卓12+
            return checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    && checkPermission(context, Manifest.permission.BLUETOOTH_SCAN);
        } else {
            return checkPermission(context, Manifest.permission.BLUETOOTH)
                    && checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    /**
     * Must stay in step with checkBluetoothPermission, or a fully granted request would still fail
     * the check.
     */
    public static String[] getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 安卓12+
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
        } else {
            permissions.add(Manifest.permission.BLUETOOTH);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        return permissions.toArray(new String[0]);
    }

    // 内部辅助方法
    private static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
