/*
 * Robolectric test of the offline screen, opened with an error description and a failing URL as
 * extras while the test switches the reported network state between clicks. While disconnected,
 * neither refresh nor back closes the screen, and each shows a no-internet toast. Once connected,
 * refresh finishes it with result code 1028 and hands the failing URL back.
 */
package com.example.livenessproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ekyc.bnm.sandbox.R;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {

    /**
     * Replaces the connectivity manager's active network with a Wi-Fi network, connected or
     * disconnected, so the screen's next connectivity check sees that state; DetailedState and
     * State are both set so they agree.
     */
    private static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void staysWhileOfflineAndReturnsTheFailingUrlOnceConnected() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineActivity.class)
                .putExtra("ErrorDescription", "net::ERR_CONNECTION_REFUSED")
                .putExtra("FailingURL", "http://127.0.0.1:8765/index.html");
        ActivityController<OfflineActivity> controller = Robolectric.buildActivity(OfflineActivity.class, intent).setup();
        Activity activity = controller.get();
        assertEquals("net::ERR_CONNECTION_REFUSED",
                ((TextView) activity.findViewById(R.id.offline_description)).getText().toString());

        // Offline first: the refresh click must leave the screen open and explain why.
        setConnected(false);
        activity.findViewById(R.id.offline_refresh).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Internet Access Not Available. Please ensure you have a good connection", ShadowToast.getTextOfLatestToast());
        // Resetting makes the next toast assertion read the toast from the back press, not the one
        // left by refresh.
        ShadowToast.reset();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Internet Access Not Available"));

        setConnected(true);
        activity.findViewById(R.id.offline_refresh).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1028, shadowOf(activity).getResultCode());
        // The URL returned is the one given in the FailingURL extra, so the caller can load the
        // failed page again.
        assertEquals("http://127.0.0.1:8765/index.html", shadowOf(activity).getResultIntent().getStringExtra("FailingURL"));
    }
}
