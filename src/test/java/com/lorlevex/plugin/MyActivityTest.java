/*
 * Robolectric tests that drive MyActivity the way the game does and check its dialog, its two
 * WebViews, the intents it starts and the JSON events it posts to a loopback DashboardServer.
 * startGame points Config at that server before the activity is built, then opens, sets margins
 * and loads. It keeps the shown dialog and the APP_OPEN hit for each test. Tests act by calling
 * the WebViewClient each WebView holds and by clicking views in the dialog. nextEvent takes hits
 * from the server's queue in arrival order, so a test must read events in the order they are
 * posted.
 */
package com.lorlevex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorlevex.dashboard.DashboardServer;
import com.lorlevex.plugin.utilities.OpenUDID_manager;
import com.lorlevex.plugin.utilities.PreferencesManager;
import com.lorlevex.plugin.utilities.Utilities;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * Each job of the plugin as the Unity game starts it (doOnOpen, setMargins, load), then the rules
 * that the jobs rest on. Tests play the WebView engine through the clients MyActivity installs.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * Appears as app_key=K in the inbox URL and as app_key in the APP_OPEN body.
     */
    private static final String APP_KEY = "K";
    /**
     * The tests expect adid=42 and session_token=abc from this link to come back as ad_id "42" and
     * session_token "abc" in posted events.
     */
    private static final String GO_URL = Config.URL_MOBILE + "go?adid=42&session_token=abc";

    private DashboardServer dashboard;
    private ActivityController<MyActivity> controller;
    private MyActivity activity;
    /**
     * The dialog shown by the first load; view(id) searches only this one, so a test of a later
     * dialog passes that dialog to view(Dialog, int).
     */
    private Dialog dialog;
    /**
     * Taken in startGame, so the first nextEvent in a test reads the event after APP_OPEN.
     */
    private DashboardServer.Hit appOpen;

    @Before
    public void startGame() throws Exception {
        dashboard = new DashboardServer();
        Config.URL_DASHBOARD = dashboard.getEventUrl().replace("hits", "");
        Config.URL_EVENT = dashboard.getEventUrl();
        // setup() runs the activity through create, start and resume, so the game's calls below
        // reach a resumed activity.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        activity.doOnOpen(APP_KEY);
        // loadShowsInboxDialogOnce expects the first and last of these values as the main layout's
        // left and bottom padding.
        activity.setMargins(1, 2, 3, 4);
        activity.load(APP_KEY, 1f, 0.5f, 0f, 1f);
        dialog = ShadowDialog.getLatestDialog();
        // Waits up to 10 seconds for the event that doOnOpen posts; the result is null if nothing
        // arrived in that time.
        appOpen = dashboard.nextHit(10);
    }

    @After
    public void stopDashboard() {
        // stop(0) ends this test's server at once; the next test starts a new one on a fresh port.
        dashboard.stop();
    }

    @Test
    public void appOpenPostsJsonWithDeviceId() throws Exception {
        JSONObject json = new JSONObject(appOpen.body);
        assertEquals("APP_OPEN", json.getString("event_type"));
        assertEquals(APP_KEY, json.getString("app_key"));
        // Matches only because the id is stored after the first call, so the test's call returns
        // what the activity sent.
        assertEquals(OpenUDID_manager.getOpenUDID(activity), json.getString("device_id"));
        assertEquals("application/vnd.lorlevex-v1+json", appOpen.accept);
        assertEquals("application/json", appOpen.contentType);
    }

    @Test
    public void loadShowsInboxDialogOnce() {
        assertTrue(dialog.isShowing());
        View main = view(R.id.main_layout);
        assertEquals(1, main.getPaddingLeft());
        assertEquals(4, main.getPaddingBottom());
        View title = view(R.id.title_layout);
        assertEquals(44, title.getLayoutParams().height);
        assertEquals(Color.rgb(255, 127, 0), ((GradientDrawable) title.getBackground()).getColors()[0]);
        assertEquals(Color.rgb(166, 83, 0), ((GradientDrawable) view(R.id.footer_layout).getBackground()).getColors()[1]);
        WebView inbox = view(R.id.webview_inbox);
        // The inbox URL carries the app key and the device id as query values and ends in the
        // #inbox fragment.
        assertEquals(Config.URL_MOBILE + "?app_key=K&device_id=" + OpenUDID_manager.getOpenUDID(activity) + "#inbox",
                shadowOf(inbox).getLastLoadedUrl());
        // Before any ad is open, only the close button shows; the footer and inbox button are
        // hidden and the spinner runs until the page finishes.
        assertEquals(View.VISIBLE, view(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, view(R.id.footer_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_inbox).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());
        // Robolectric's WebView loads nothing, so the test plays the engine and calls
        // onPageFinished itself.
        shadowOf(inbox).getWebViewClient().onPageFinished(inbox, shadowOf(inbox).getLastLoadedUrl());
        assertEquals(View.GONE, view(R.id.loading).getVisibility());

        // A second load with other arguments while the dialog is showing must not show another
        // dialog.
        activity.load(APP_KEY, 0f, 0f, 1f, 1f);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void inboxLinksOpenOutsideOrInAdView() {
        // The cookie goes on the go-link's URL; the last assertion expects its viewer_token to end
        // up in preferences once the link opens.
        CookieManager.getInstance().setCookie(GO_URL, "viewer_token=tok1");
        WebView inbox = view(R.id.webview_inbox);
        WebViewClient client = shadowOf(inbox).getWebViewClient();
        // The String cast picks the shouldOverrideUrlLoading overload that takes a URL string; a
        // null URL is left to the engine.
        assertFalse(client.shouldOverrideUrlLoading(inbox, (String) null));
        // The privacy link is taken over and leaves as an ACTION_VIEW intent rather than loading
        // in either view.
        assertTrue(client.shouldOverrideUrlLoading(inbox, InboxWebView.LOOPMEMEDIA_SITE_PRIVACY));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(InboxWebView.LOOPMEMEDIA_SITE_PRIVACY, outside.getDataString());

        // A go-link instead loads in the ad WebView, swaps which view is visible, shows the footer
        // and the inbox button, and hides close.
        assertTrue(client.shouldOverrideUrlLoading(inbox, GO_URL));
        WebView ad = view(R.id.webview);
        assertEquals(GO_URL, shadowOf(ad).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.GONE, inbox.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.footer_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_inbox).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_close).getVisibility());
        assertEquals("tok1", viewerToken());
    }

    @Test
    public void adLinksLeaveAsIntentsOrLoadInPlace() {
        WebView ad = openAd();
        WebViewClient client = shadowOf(ad).getWebViewClient();
        // Each of tel:, mailto: and geo: returns true and starts one intent; nextStarted pops them
        // oldest first, so each check follows its own link.
        assertTrue(client.shouldOverrideUrlLoading(ad, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        assertTrue(client.shouldOverrideUrlLoading(ad, "mailto:a@b.example"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto address goes in as the first element of the EXTRA_EMAIL array.
        assertEquals("a@b.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(client.shouldOverrideUrlLoading(ad, "geo:0,0?q=here"));
        assertEquals("geo:0,0?q=here", nextStarted().getDataString());

        String page = "http://shop.example/page";
        // An ordinary page returns false, so the ad WebView loads it itself; the test then calls
        // the page callbacks by hand.
        assertFalse(client.shouldOverrideUrlLoading(ad, page));
        client.onPageStarted(ad, page, null);
        assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());
        client.onPageFinished(ad, page);
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        // With no history pushed yet, back is INVISIBLE, which keeps its layout space, rather than
        // GONE.
        assertEquals(View.INVISIBLE, view(R.id.btn_back).getVisibility());
        // Two history entries make going back possible, so the next onPageFinished shows back, and
        // a click must call goBack exactly once.
        shadowOf(ad).pushEntryToHistory(page);
        shadowOf(ad).pushEntryToHistory(page + "2");
        client.onPageFinished(ad, page + "2");
        assertEquals(View.VISIBLE, view(R.id.btn_back).getVisibility());
        view(R.id.btn_back).performClick();
        assertEquals(1, shadowOf(ad).getGoBackInvocations());

        assertTrue(client.shouldOverrideUrlLoading(ad, Config.URL_MARKET + "details?id=x"));
        assertEquals("market://details?id=x", nextStarted().getDataString());
        assertFalse(dialog.isShowing());
        // Callbacks that come after the store launch find the dialog gone.
        client.onPageStarted(ad, page, null);
        // No assertion follows: this part passes only if neither callback throws.
        client.onReceivedError(ad, 404, "not found", page);
    }

    @Test
    public void ratingPostedOnReturnToInbox() throws Exception {
        CookieManager.getInstance().setCookie(GO_URL, "viewer_token=tok1");
        openAd();
        // Like and then dislike leaves dislike as the only rating; the inbox button posts it ahead
        // of AD_VIEWTIME.
        view(R.id.btn_like).performClick();
        view(R.id.btn_dislike).performClick();
        view(R.id.btn_inbox).performClick();
        JSONObject rating = nextEvent();
        assertEquals("AD_DISLIKE", rating.getString("event_type"));
        assertEquals("42", rating.getString("ad_id"));
        assertEquals("abc", rating.getString("session_token"));
        assertEquals(OpenUDID_manager.getOpenUDID(activity), rating.getString("device_id"));
        assertEquals("tok1", rating.getString("viewer_token"));
        assertEquals("AD_VIEWTIME", nextEvent().getString("event_type"));
        // Closing afterwards posts the rating no second time.
        view(R.id.btn_close).performClick();
        // Runs the main-thread work the close posted, so it finishes before doOnOpen.
        ShadowLooper.idleMainLooper();
        // If close had posted the rating again, that would be the next event read instead of
        // APP_OPEN.
        activity.doOnOpen(APP_KEY);
        assertEquals("APP_OPEN", nextEvent().getString("event_type"));
    }

    @Test
    public void shareOpensChooserAndPostsOnReturn() throws Exception {
        openAd();
        view(R.id.btn_share).performClick();
        // The share button starts a chooser for a result, and the chooser's EXTRA_INTENT is the
        // plain-text SEND intent.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is a fixed go?share link and carries neither adid nor session_token.
        assertEquals(Config.URL_MOBILE + "go?share", send.getStringExtra(Intent.EXTRA_TEXT));

        // Pause, result, resume mimics coming back from the chooser: the dialog must still be
        // showing and the next event must be AD_SHARE with the ad's id.
        controller.pause();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(dialog.isShowing());
        JSONObject share = nextEvent();
        assertEquals("AD_SHARE", share.getString("event_type"));
        assertEquals("42", share.getString("ad_id"));
    }

    // The clock that ViewTimeHelper reads is Robolectric's, so the test can move it.
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.lorlevex.plugin.utilities")
    public void inboxButtonPostsViewTimeAndShowsLoadedInbox() throws Exception {
        openAd();
        // 2999 ms is expected to give value 2, so the view time is posted in whole seconds with
        // the fraction dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2999));
        view(R.id.btn_inbox).performClick();
        JSONObject viewTime = nextEvent();
        assertEquals("AD_VIEWTIME", viewTime.getString("event_type"));
        assertEquals(2, viewTime.getLong("value"));
        assertEquals("42", viewTime.getString("ad_id"));
        assertEquals(View.VISIBLE, view(R.id.webview_inbox).getVisibility());
        assertEquals(View.GONE, view(R.id.webview).getVisibility());
        assertEquals(View.GONE, view(R.id.footer_layout).getVisibility());
        assertTrue(shadowOf((WebView) view(R.id.webview_inbox)).getLastLoadedUrl().endsWith("#inbox"));
    }

    @Test
    public void closingPostsRatingResumesGameAndNextLoadIsFresh() throws Exception {
        openAd();
        view(R.id.btn_like).performClick();
        // A back press closes the dialog the same way the close button does; idling runs the
        // posted close work.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("AD_LIKE", nextEvent().getString("event_type"));

        // A load after closing must build a new Dialog rather than show the old one again.
        activity.load(APP_KEY, 1f, 0.5f, 0f, 1f);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        view(second, R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());

        // A load followed by pause and resume leaves the newest dialog not showing.
        activity.load(APP_KEY, 1f, 0.5f, 0f, 1f);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // UnityPlayer.UnitySendMessage logs under the tag Unity; the test expects three such lines
        // after the three ways the dialog went away, the first being ResumeGame.
        assertEquals(3, ShadowLog.getLogsForTag("Unity").size());
        assertEquals("LorleVex.ResumeGame()", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    // Rules: go-link parameters, cookie values.
    @Test
    public void queryAndCookieValuesAreParsed() {
        // Replacing 42 with 4%202 checks decoding: adid comes back as "4 2", and the #top fragment
        // does not end up in session_token.
        Map<String, String> params = Utilities.getQueryParams(GO_URL.replace("42", "4%202") + "#top");
        assertEquals("4 2", params.get("adid"));
        assertEquals("abc", params.get("session_token"));
        assertTrue(Utilities.getQueryParams(Config.URL_MOBILE + "go").isEmpty());
        assertEquals("xyz", Utilities.getValueByParam("a=1; viewer_token=xyz", "viewer_token"));
        assertNull(Utilities.getValueByParam("a=1", "viewer_token"));
        assertNull(Utilities.getValueByParam(null, "viewer_token"));
    }

    // Rules: the viewer token is left out while none is stored, then taken once and kept.
    @Test
    public void viewerTokenLeftOutUntilStoredThenKept() throws Exception {
        openAd();
        view(R.id.btn_like).performClick();
        view(R.id.btn_inbox).performClick();
        // No cookie has been set yet, so the rating has no viewer_token key at all.
        assertFalse(nextEvent().has("viewer_token"));

        // The first token seen (tok1) is kept; a later cookie carrying tok2 does not replace it.
        CookieManager.getInstance().setCookie(GO_URL, "viewer_token=tok1");
        openAd();
        CookieManager.getInstance().setCookie(GO_URL, "viewer_token=tok2");
        openAd();
        assertEquals("tok1", viewerToken());
    }

    // Rules: one device id on every call and after a restart.
    @Test
    public void deviceIdStaysTheSame() throws Exception {
        String id = new JSONObject(appOpen.body).getString("device_id");
        assertEquals(id, OpenUDID_manager.getOpenUDID(activity));
        // A second activity in the same test shares the application's preferences, so it reads the
        // same stored id.
        assertEquals(id, OpenUDID_manager.getOpenUDID(Robolectric.setupActivity(MyActivity.class)));
    }

    // Rules: like and dislike exclude each other, switch icons, and a second press clears.
    @Test
    public void likeAndDislikeExcludeEachOther() throws Exception {
        openAd();
        ImageView like = view(R.id.btn_like);
        ImageView dislike = view(R.id.btn_dislike);
        like.performClick();
        assertEquals(R.drawable.btn_like_alt, shadowOf(like.getDrawable()).getCreatedFromResId());
        dislike.performClick();
        assertEquals(R.drawable.dislike_button_highlighted, shadowOf(dislike.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        assertEquals(R.drawable.dislike_button, shadowOf(dislike.getDrawable()).getCreatedFromResId());
        // A second like press clears the rating, so the inbox button then posts only AD_VIEWTIME.
        like.performClick();
        view(R.id.btn_inbox).performClick();
        assertEquals("AD_VIEWTIME", nextEvent().getString("event_type"));
    }

    // Rules: a YouTube link seen by both callbacks launches once.
    @Test
    public void youtubeLinkSeenTwiceLaunchesOnce() {
        WebView ad = openAd();
        WebViewClient client = shadowOf(ad).getWebViewClient();
        String video = "http://www.youtube.com/watch?v=1";
        // The link reaches onPageStarted first and then shouldOverrideUrlLoading; only one intent,
        // carrying the video URL, may start, and the dialog closes.
        client.onPageStarted(ad, video, null);
        client.shouldOverrideUrlLoading(ad, video);
        assertEquals(video, nextStarted().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }

    // Rules: error 502 and an offline host lookup show the offline toast; every error hides the
    // view and spinner.
    @Test
    public void error502AndOfflineShowToast() {
        WebView ad = openAd();
        WebViewClient client = shadowOf(ad).getWebViewClient();
        // A 404 hides the ad view and the spinner but shows no toast.
        client.onReceivedError(ad, 404, "not found", GO_URL);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
        // Both 502 and a host-lookup error described as ERR_INTERNET_DISCONNECTED show the offline
        // toast, which brings the count to 2.
        client.onReceivedError(ad, 502, "bad gateway", GO_URL);
        assertEquals("Not connected to the internet", ShadowToast.getTextOfLatestToast());
        client.onReceivedError(ad, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", GO_URL);
        assertEquals(2, ShadowToast.shownToastCount());
        WebView inbox = view(R.id.webview_inbox);
        // The inbox client shows the same toast, which makes 3.
        shadowOf(inbox).getWebViewClient().onReceivedError(inbox, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", Config.URL_MOBILE);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    // Rules: no AD_VIEWTIME before any ad was viewed, and one per viewing.
    @Test
    public void viewTimeOnlyAfterAnAdAndOnce() throws Exception {
        // Before any ad has been viewed, the inbox button posts nothing, so a 1-second wait
        // returns null.
        view(R.id.btn_inbox).performClick();
        assertNull(dashboard.nextHit(1));
        openAd();
        view(R.id.btn_inbox).performClick();
        assertEquals("AD_VIEWTIME", nextEvent().getString("event_type"));
        // A second press after the ad has closed posts nothing.
        view(R.id.btn_inbox).performClick();
        assertNull(dashboard.nextHit(1));
    }

    // The inbox button keeps its image's size where no density bucket matches.
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void inboxButtonHasWidthOnXxhdpi() {
        openAd();
        View inbox = view(R.id.btn_inbox);
        assertEquals(80, inbox.getLayoutParams().width);
        assertEquals(60, inbox.getLayoutParams().height);
    }

    /**
     * Opens an ad the way the inbox page would, by handing GO_URL to the inbox client, and returns
     * the ad WebView from the first dialog.
     */
    private WebView openAd() {
        WebView inbox = view(R.id.webview_inbox);
        shadowOf(inbox).getWebViewClient().shouldOverrideUrlLoading(inbox, GO_URL);
        return view(R.id.webview);
    }

    private <T extends View> T view(int id) {
        return view(dialog, id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Dialog dialog, int id) {
        // Unchecked cast: a wrong view type fails with ClassCastException at the caller's
        // assignment, and an id missing from the dialog gives null.
        return (T) dialog.findViewById(id);
    }

    /**
     * Pops the oldest started intent not yet read; null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private JSONObject nextEvent() throws Exception {
        DashboardServer.Hit hit = dashboard.nextHit(10);
        // Fails the test with this message when nothing arrives within 10 seconds.
        assertNotNull("no event reached the dashboard", hit);
        return new JSONObject(hit.body);
    }

    private String viewerToken() {
        // Reads the default shared preferences, the store that the tests expect the plugin to keep
        // the token in.
        return new PreferencesManager(PreferenceManager.getDefaultSharedPreferences(activity)).getViewerToken();
    }
}
