/*
 * Runs everything inside one run() method, with no @Before or @After: the server is created,
 * Config is pointed at it, the activity is driven and the server is stopped.
 */
package com.lorlevex.plugin;

import static org.robolectric.Shadows.shadowOf;

import com.lorlevex.dashboard.DashboardServer;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the Unity game's part and no more. It starts the dashboard stand-in, points the
 * plugin's events at it, starts MyActivity, calls doOnOpen, setMargins and load as the game's
 * script does, and prints the inbox URL and the events the stand-in received. It asserts nothing.
 * Run it with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void run() throws Exception {
        DashboardServer dashboard = new DashboardServer();
        Config.URL_DASHBOARD = dashboard.getEventUrl().replace("hits", "");
        Config.URL_EVENT = dashboard.getEventUrl();

        // setupActivity returns an activity that is already resumed, so the game calls below reach
        // it as they would in play.
        MyActivity activity = Robolectric.setupActivity(MyActivity.class);
        activity.doOnOpen("example-app-key");
        activity.setMargins(0, 0, 0, 0);
        activity.load("example-app-key", 0.1f, 0.4f, 0.8f, 1f);

        WebView inbox = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview_inbox);
        System.out.println("inbox loads: " + shadowOf(inbox).getLastLoadedUrl());
        // The stand-in prints each event as it arrives.
        dashboard.nextHit(10);
        // stop(0) ends the server at once, so events posted after this point are not received.
        dashboard.stop();
    }
}
