/*
 * Checks the Bluetooth plugin's answers to the JS host under Robolectric. Each test builds a live
 * Activity and a module bound to it, and hands the module JS callbacks that record every answer in
 * results. connectDevice turns Bluetooth on with one device connected over A2DP, and grant() gives
 * both permissions. The tests then call blueToothName, launchPermissionRequest,
 * onRequestPermissionsResult and onActivityResume in the order the host would, and read the code,
 * data and message from the latest answer. requestCode() reads back the code the module asked
 * with, so each result goes to that module's own request.
 */
package com.example.bluetoothplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleTest {
    /**
     * The set the module is expected to request; assertArrayEquals compares the order as well.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    /**
     * One grant for each entry of PERMISSIONS, matched by index.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    private Activity activity;
    private BluetoothModule module;
    /**
     * Holds every answer from every callback in arrival order; tests count the entries to tell
     * whether a call answered at all.
     */
    private final List<JSONObject> results = new ArrayList<>();

    /** A JS function as the host makes one for each call: released by its first invoke. */
    private UniJSCallback callback() {
        return new UniJSCallback() {
            private boolean released;

            @Override
            public void invoke(Object data) {
                // invoke answers first and only then releases, so a second invoke or any later
                // invokeAndKeepAlive fails the test with "answered after release".
                invokeAndKeepAlive(data);
                released = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                assertFalse("answered after release", released);
                results.add((JSONObject) data);
            }
        };
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new BluetoothModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /** Bluetooth on, with one device connected over A2DP. */
    private void connectDevice(String name, int bondState) {
        // The address is the same in every call, so a second connectDevice in a test describes the
        // same device again.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        // A fresh proxy goes to the adapter on each call, which lets a test make A2DP available
        // again after the module has used it.
        adapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
    }

    private JSONObject last() {
        // Throws when nothing has answered yet, so callers use it only once an answer is expected.
        return results.get(results.size() - 1);
    }

    private int requestCode() {
        // Only meaningful after the module has asked for permissions.
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    @Test
    public void blueToothNameReportsTheBondedConnectedDevice() {
        grant();
        connectDevice("Car Audio", BluetoothDevice.BOND_BONDED);

        module.blueToothName(new JSONObject(), callback());

        assertEquals(1, results.size());
        assertEquals(200, last().get("code"));
        assertEquals("Car Audio", last().get("data"));
        assertEquals("操作成功", last().get("message"));

        // Answered: coming back to the app runs nothing more for it, though A2DP is there again.
        connectDevice("Car Audio", BluetoothDevice.BOND_BONDED);
        module.onActivityResume();
        assertEquals(1, results.size());
    }

    @Test
    public void blueToothNameErrorCodes() {
        // Without permission the unbonded device gives 403. Once permission is granted, the same
        // device gives 204. Switching Bluetooth off then gives 401, and marking Bluetooth
        // unsupported gives 404, so each later check wins over the one before it.
        connectDevice("Phone", BluetoothDevice.BOND_NONE);
        module.blueToothName(new JSONObject(), callback());
        assertEquals(403, last().get("code"));
        assertEquals("未开通蓝牙权限", last().get("message"));

        grant();
        module.blueToothName(new JSONObject(), callback());
        assertEquals(204, last().get("code"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        module.blueToothName(new JSONObject(), callback());
        assertEquals(401, last().get("code"));

        // A static shadow setting, so it holds for every adapter call that follows in this test.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        module.blueToothName(new JSONObject(), callback());
        assertEquals(404, last().get("code"));
    }

    @Test
    public void launchPermissionRequestRunsBlueToothNameOnceGranted() {
        connectDevice("Headset", BluetoothDevice.BOND_BONDED);

        module.launchPermissionRequest(new JSONObject(), callback());
        // Without permission the module asks for exactly PERMISSIONS.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grant();
        // The grant comes before the result, so the permissions hold when the module runs
        // blueToothName for the pending callback.
        module.onRequestPermissionsResult(requestCode(), PERMISSIONS, GRANTED);
        assertEquals(200, last().get("code"));
        assertEquals("Headset", last().get("data"));
    }

    @Test
    public void deniedPermissionGives403AndOpensTheAppSettings() {
        module.launchPermissionRequest(new JSONObject(), callback());
        // count includes any answer that launchPermissionRequest gave by itself, so the checks
        // below see only what the result adds.
        int count = results.size();
        // One denial out of the two entries is enough for 403.
        module.onRequestPermissionsResult(requestCode(), PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(count + 1, results.size());
        assertEquals(403, last().get("code"));
        assertEquals("权限被拒绝", last().get("message"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Handled once: a later result for the same request reaches nobody.
        module.onRequestPermissionsResult(requestCode(), PERMISSIONS, GRANTED);
        assertEquals(count + 1, results.size());
    }

    @Test
    public void resumeRunsPendingCallbacksOnlyWithPermission() {
        connectDevice("Speaker", BluetoothDevice.BOND_BONDED);
        module.launchPermissionRequest(new JSONObject(), callback());
        int count = results.size();
        // Without permission the pending callback is dropped unanswered.
        module.onActivityResume();
        assertEquals(count, results.size());

        // The earlier callback was dropped, so only this new pending one can answer.
        module.launchPermissionRequest(new JSONObject(), callback());
        count = results.size();
        grant();
        // With permission, resume runs blueToothName for the pending callback, and it answers with
        // the connected device.
        module.onActivityResume();
        assertEquals(count + 1, results.size());
        assertEquals("Speaker", last().get("data"));

        // The pending callback is dropped once it has run.
        module.onActivityResume();
        assertEquals(count + 1, results.size());
    }
}
