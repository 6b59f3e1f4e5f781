/*
 * Sets the connectivity manager's active network and sends the connectivity broadcast, relying on
 * the manifest to route it to a receiver. The activity that receiver starts is read from the
 * application: the start screen when connected, the contact screen when disconnected, none when
 * there is no active network.
 */
package com.soldetro.soldetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 13: a connectivity change broadcast reaches the watcher through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class NetWatcherTest {

    /** Sets the active network, broadcasts the change and returns the activity it started, if any. */
    private static Intent broadcastWith(NetworkInfo network) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver reads the active network, so it must be set before the broadcast goes out.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so the receiver runs only once it is idled.
        ShadowLooper.idleMainLooper();
        // Taking the next started intent also removes it, so each broadcast sees only what it
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aConnectedNetworkOpensTheStartNotConnectedContactUsAndNoneNothing() {
        Intent started = broadcastWith(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(StartScreenActivity.class.getName(), started.getComponent().getClassName());
        started = broadcastWith(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(ContactUs.class.getName(), started.getComponent().getClassName());
        // With no active network the receiver starts nothing, so no intent is queued.
        assertNull(broadcastWith(null));
    }
}
