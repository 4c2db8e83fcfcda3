/*
 * Checks that maConnect's connect first only requests the network. The suggestion list stays empty
 * until the request's registered callback is told the network is available. After that the list
 * holds exactly one suggestion with the given SSID and passphrase.
 */
package com.example.maWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class maConnectTest {
    @Test
    public void connectAddsTheSuggestionOnceTheNetworkIsAvailable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        maConnect module = new maConnect();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        WifiManager wifiManager = activity.getSystemService(WifiManager.class);

        module.connect("Lab AP", "passphrase1");
        assertTrue(wifiManager.getNetworkSuggestions().isEmpty());

        ConnectivityManager.NetworkCallback callback = shadowOf(activity.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().iterator().next();
        callback.onAvailable(ShadowNetwork.newInstance(3));

        List<WifiNetworkSuggestion> suggestions = wifiManager.getNetworkSuggestions();
        assertEquals(1, suggestions.size());
        assertEquals("Lab AP", suggestions.get(0).getSsid());
        assertEquals("passphrase1", suggestions.get(0).getPassphrase());
    }
}
