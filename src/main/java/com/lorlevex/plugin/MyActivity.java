/*
 * Shows an in-game dialog over a Unity activity that holds two WebViews, an inbox page and an ad
 * page, with a header and footer tinted from a caller-supplied color. load builds the dialog once
 * on the UI thread and opens the inbox; openWebLink switches to the ad page with like, dislike,
 * share and back controls; setGoUrl records the ad URL that getAdParams parses into adParams. The
 * like/dislike flags, goUrl, adParams and the dialog reference are shared state across these
 * calls. A pending rating is posted when the user returns to the inbox or the dialog is dismissed,
 * a share event is posted when the share chooser returns, and any resume not coming back from
 * sharing dismisses the dialog.
 */
package com.lorlevex.plugin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlevex.plugin.utilities.AdWebViewHelper;
import com.lorlevex.plugin.utilities.AdWebViewHelper.State;
import com.lorlevex.plugin.utilities.OpenUDID_manager;
import com.lorlevex.plugin.utilities.PreferencesManager;
import com.lorlevex.plugin.utilities.ScreenMetrics;
import com.lorlevex.plugin.utilities.Utilities;
import com.lorlevex.plugin.utilities.ViewTimeHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class MyActivity extends UnityPlayerActivity {

    /**
     * Pieces joined in openInbox into base URL + "?app_key=" + key + "&device_id=" + id +
     * "#inbox".
     */
    private final static String INBOX = "#inbox";
    private final static String APP_KEY = "?app_key=";
    private final static String DEVICE_ID = "&device_id=";

    private String appKey;

    private ImageView btnClose;
    private ImageView btnInbox;
    private ImageView btnBack;
    private ImageView btnDislike;
    private ImageView btnLike;
    private ImageView btnShare;

    private LinearLayout footer;
    private ProgressBar progressBar;

    /**
     * Rating flags: like() and dislike() keep at most one true, and load, openWebLink and
     * sendAdParams reset both.
     */
    private boolean isBtnDislikePressed;
    private boolean isBtnLikePressed;

    private WebView webView;
    private WebView webViewInbox;
    private Dialog webViewDialog;

    /**
     * Query parameters of goUrl plus a derived share URL; it stays null until getAdParams first
     * sees a non-null URL, which is why openInbox checks it.
     */
    private Map<String, String> adParams;

    /**
     * Last ad URL handed to setGoUrl; getAdParams rereads it before every rating post and share.
     */
    private String goUrl;

    /**
     * Matched in onActivityResult to tell the share chooser's return from other results.
     */
    private int SHARE_REQUEST_CODE = 1000;

    /**
     * Applied as padding of main_layout only when the dialog is built, so setMargins must run
     * before load to affect it.
     */
    private int leftMargin = 0;
    private int topMargin = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Color components are expected in 0..1 because they are scaled by 255. appKey and the flags
     * are updated on the calling thread; the dialog is built on the UI thread and only if none
     * exists.
     */
    public void load(final String appKey , final float r, final float g, final float b, final float alpha) {

        this.appKey = appKey;

        isBtnLikePressed = false;
        isBtnDislikePressed = false;

        // Skips posting a build when a dialog is already up; the same check is repeated inside
        // run() against builds already queued.
        if (webViewDialog == null) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A second load posted before this one ran finds the dialog already built.
                    if (webViewDialog != null) {
                        return;
                    }
                    webViewDialog = new Dialog(MyActivity.this, android.R.style.Theme_Translucent);
                    webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Every dismissal, whether from the close button or onResume, posts
                            // any pending rating, tells Unity to resume and clears the reference
                            // so the next load builds a fresh dialog.
                            sendAdParams(goUrl);
                            resumeGame();
                            webViewDialog = null;
                        }
                    });
                    webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Layout and view ids are resolved by name at runtime, so the package
                    // resources must contain these exact names.
                    webViewDialog.setContentView(getResources().getIdentifier("inbox", "layout", getPackageName()));
                    webViewDialog.setCancelable(true);

                    RelativeLayout mainLayout = (RelativeLayout) webViewDialog.findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));
                    mainLayout.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);

                    RelativeLayout layout = (RelativeLayout)webViewDialog.findViewById(getResources().getIdentifier("title_layout", "id", getPackageName()));
                    RelativeLayout.LayoutParams paramRelative = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    paramRelative.height = ScreenMetrics.getInstance().getHeaderHeight(MyActivity.this);
                    layout.setLayoutParams(paramRelative);
                    layout.setBackgroundDrawable(getGradient(alpha, r, g, b));

                    btnClose = (ImageView)webViewDialog.findViewById(getResources().getIdentifier("btn_close", "id", getPackageName()));
                    int btnSize = ScreenMetrics.getInstance().getBtnCloseHeight(webViewDialog.getContext());
                    paramRelative = (RelativeLayout.LayoutParams)btnClose.getLayoutParams();
                    paramRelative.height = btnSize;
                    paramRelative.width = btnSize;
                    btnClose.setLayoutParams(paramRelative);
                    btnClose.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            webViewDialog.dismiss();
                            webViewDialog = null;
                        }
                    });

                    btnInbox = (ImageView)webViewDialog.findViewById(getResources().getIdentifier("btn_inbox", "id", getPackageName()));
                    Point buttonParams = ScreenMetrics.getInstance().getBtnInboxParams(webViewDialog.getContext());
                    paramRelative = (RelativeLayout.LayoutParams)btnInbox.getLayoutParams();
                    // Fixed 5 px margins on every side, independent of the computed button size.
                    paramRelative.setMargins(5, 5, 5, 5);
                    paramRelative.height = buttonParams.y;
                    paramRelative.width = buttonParams.x;
                    btnInbox.setLayoutParams(paramRelative);
                    btnInbox.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Posts the pending rating, then returns to the inbox without
                            // reloading it, so the inbox page keeps its current state.
                            sendAdParams(goUrl);
                            openInbox(false);
                        }
                    });

                    webViewInbox = (WebView)webViewDialog.findViewById(getResources().getIdentifier("webview_inbox", "id", getPackageName()));
                    webViewInbox.setScrollbarFadingEnabled(false);
                    webViewInbox.setHorizontalScrollBarEnabled(false);
                    webViewInbox.getSettings().setJavaScriptEnabled(true);
                    webViewInbox.clearCache(true);
                    // The inbox client receives the dialog and appKey.
                    webViewInbox.setWebViewClient(new InboxWebView(MyActivity.this, webViewDialog, appKey));
                    setWebViewSettings(webViewInbox);

                    // Must run before openInbox(true) below, which hides webView and would fail on
                    // a null reference.
                    initializeAdsWebView();

                    btnBack = (ImageView)webViewDialog.findViewById(getResources().getIdentifier("btn_back", "id", getPackageName()));
                    buttonParams = ScreenMetrics.getInstance().getNavButtonParams(webViewDialog.getContext());
                    LinearLayout.LayoutParams paramLinear = (LinearLayout.LayoutParams)btnBack.getLayoutParams();
                    paramLinear.height = buttonParams.y;
                    paramLinear.width = buttonParams.x;
                    btnBack.setLayoutParams(paramLinear);
                    btnBack.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            webView.goBack();
                        }
                    });

                    btnDislike = (ImageView)webViewDialog.findViewById(getResources().getIdentifier("btn_dislike", "id", getPackageName()));
                    buttonParams = ScreenMetrics.getInstance().getLikeButtonParams(webViewDialog.getContext());
                    paramLinear = (LinearLayout.LayoutParams)btnDislike.getLayoutParams();
                    paramLinear.height = buttonParams.y;
                    paramLinear.width = buttonParams.x;
                    btnDislike.setLayoutParams(paramLinear);
                    btnDislike.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dislike();
                        }
                    });

                    btnLike = (ImageView)webViewDialog.findViewById(getResources().getIdentifier("btn_like", "id", getPackageName()));
                    // Like and share reuse the dislike button's LayoutParams object, so all three
                    // get the size from getLikeButtonParams.
                    btnLike.setLayoutParams(paramLinear);
                    btnLike.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            like();
                        }
                    });

                    btnShare = (ImageView)webViewDialog.findViewById(getResources().getIdentifier("btn_share", "id", getPackageName()));
                    btnShare.setLayoutParams(paramLinear);
                    btnShare.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            share();
                        }
                    });

                    footer = (LinearLayout)webViewDialog.findViewById(getResources().getIdentifier("footer_layout", "id", getPackageName()));
                    paramRelative = (RelativeLayout.LayoutParams)footer.getLayoutParams();
                    paramRelative.height = ScreenMetrics.getInstance().getHeaderHeight(MyActivity.this);
                    footer.setLayoutParams(paramRelative);
                    footer.setBackgroundDrawable(getGradient(alpha, r, g, b));

                    progressBar = (ProgressBar)webViewDialog.findViewById(getResources().getIdentifier("loading", "id", getPackageName()));

                    // Runs before show() so the dialog opens on the inbox; it needs footer,
                    // btnInbox, btnClose and both WebViews assigned above.
                    openInbox(true);

                    webViewDialog.show();
                }
            });
        }
    }

    /**
     * Called once per dialog build and again on each openWebLink, so every ad starts with a fresh
     * AdWebView client, empty history and no cache.
     */
    private void initializeAdsWebView() {

        //Init AdWebView
        webView = (WebView)webViewDialog.findViewById(getResources().getIdentifier("webview", "id", getPackageName()));
        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearView();
        webView.setWebViewClient(new AdWebView(webView, webViewDialog, MyActivity.this));
        setWebViewSettings(webView);
    }

    private void setWebViewSettings(WebView web) {
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with clearCache, pages are always fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // The scale is in percent, so 1 starts the page fully zoomed out over the wide viewport.
        web.setInitialScale(1);
    }

    /**
     * Shows the back button only when the ad WebView has history to return to, swapping its
     * drawable as well; it touches views, so it must run on the UI thread.
     */
    public void setBackButtonState() {

        if (webView.canGoBack()) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setImageResource(getResources().getIdentifier("btn_back", "drawable", getPackageName()));
        } else {
            btnBack.setVisibility(View.INVISIBLE);
            btnBack.setImageResource(getResources().getIdentifier("btn_back_alt", "drawable", getPackageName()));
        }
    }

    /**
     * Rereads the ad parameters from goUrl first. When goUrl is null, adParams keeps whatever it
     * last held. At most one of the two events is sent, because like and dislike clear each other,
     * and both flags are cleared after it, so a rating is posted once.
     */
    public void sendAdParams(String goUrl) {
        // Rereads goUrl first; when it is null, adParams keeps the values from the previous ad.
        getAdParams(goUrl);
        if (isBtnLikePressed) {
            new EventPostTask(MyActivity.this).execute(Config.EVENT_AD_LIKE, appKey, adParams.get(Config.PARAM_ADID), adParams.get(Config.PARAM_AD_SESSION_TOKEN));
        }
        if (isBtnDislikePressed) {
            new EventPostTask(MyActivity.this).execute(Config.EVENT_AD_DISLIKE, appKey, adParams.get(Config.PARAM_ADID), adParams.get(Config.PARAM_AD_SESSION_TOKEN));
        }
        isBtnLikePressed = false;
        isBtnDislikePressed = false;
    }

    private void getAdParams(String url) {
        if (url != null) {
            adParams = Utilities.getQueryParams(url);
            int qIndex = url.indexOf("?");
            if (qIndex > 0) {
                String shareUrl = url.substring(0, qIndex);
                adParams.put(Config.PARAM_SHARE_URL, String.format(Config.URL_SHARE, shareUrl));
            }
        }
    }

    /**
     * Toggles dislike; selecting it also clears like and resets its image, keeping the flags
     * exclusive.
     */
    private void dislike() {

        if (!isBtnDislikePressed) {
            btnDislike.setImageResource(getResources().getIdentifier("dislike_button_highlighted", "drawable", getPackageName()));
            isBtnDislikePressed = true;

            btnLike.setImageResource(getResources().getIdentifier("btn_like", "drawable", getPackageName()));
            isBtnLikePressed = false;

        } else {

            btnDislike.setImageResource(getResources().getIdentifier("dislike_button", "drawable", getPackageName()));
            isBtnDislikePressed = false;
        }
    }

    /**
     * Mirror of dislike(): selecting like clears dislike, a second tap deselects it.
     */
    private void like() {
        if (!isBtnLikePressed) {
            btnLike.setImageResource(getResources().getIdentifier("btn_like_alt", "drawable", getPackageName()));
            isBtnLikePressed = true;

            btnDislike.setImageResource(getResources().getIdentifier("dislike_button", "drawable", getPackageName()));
            isBtnDislikePressed = false;
        } else {
            btnLike.setImageResource(getResources().getIdentifier("btn_like", "drawable", getPackageName()));
            isBtnLikePressed = false;
        }
    }

    /**
     * Does nothing until the ad WebView has a URL. Setting State.SHARE lets onResume keep the
     * dialog open when the chooser returns.
     */
    private void share() {

        if (webView.getUrl() != null) {

            getAdParams(goUrl);
            AdWebViewHelper.setCurrentState(State.SHARE);
            // Read after getAdParams so the share text belongs to the current goUrl.
            String shareUrl = adParams.get(Config.PARAM_SHARE_URL);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            startActivityForResult(Intent.createChooser(intent, Config.TXT_SHARE_VIA), SHARE_REQUEST_CODE);
        }
    }

    /**
     * Stores the ad URL and, only while no viewer token is saved, takes one from this URL's
     * cookies; once a non-empty token is stored it is never replaced here.
     */
    public void setGoUrl(String url) {

        goUrl = url;

        PreferencesManager pm = new PreferencesManager(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        if (pm.getViewerToken() == null || pm.getViewerToken().equals("")) {
            String cookie = CookieManager.getInstance().getCookie(url);
            String viewerToken = Utilities.getValueByParam(cookie, Config.PARAM_VIEWER_TOKEN);
            pm.setViewerToken(viewerToken);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so the share event is posted whenever the chooser
        // returns, using adParams read in share().
        if (requestCode == SHARE_REQUEST_CODE) {
            new EventPostTask(getApplicationContext()).execute(Config.EVENT_AD_SHARE, appKey, adParams.get(Config.PARAM_ADID), adParams.get(Config.PARAM_AD_SESSION_TOKEN));
        }
    }

    /**
     * Ends the view timer for the ad just shown when a start time was recorded and ad parameters
     * exist, then shows the inbox with the close button; the inbox URL is loaded only when load is
     * true.
     */
    private void openInbox(boolean load) {

        if(ViewTimeHelper.getStartTimeViewing() > 0 && adParams != null){
            ViewTimeHelper.endViewing(MyActivity.this, appKey, adParams.get(Config.PARAM_AD_SESSION_TOKEN), adParams.get(Config.PARAM_ADID));
        }

        footer.setVisibility(View.GONE);
        btnInbox.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        webViewInbox.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        if (load) {
            // Example: base URL + "?app_key=K&device_id=D#inbox" for key K and device id D.
            webViewInbox.loadUrl(Config.URL_MOBILE + APP_KEY + appKey + DEVICE_ID + OpenUDID_manager.getOpenUDID(MyActivity.this) + INBOX);
        }
    }

    /**
     * Starts view timing, resets both rating images and flags without posting, so any unsent
     * rating from an earlier ad is dropped, then loads the URL in a freshly initialized ad
     * WebView.
     */
    public void openWebLink(String url) {
        ViewTimeHelper.startViewing();
        footer.setVisibility(View.VISIBLE);
        btnDislike.setImageResource(getResources().getIdentifier("dislike_button", "drawable", getPackageName()));
        btnLike.setImageResource(getResources().getIdentifier("btn_like", "drawable", getPackageName()));
        btnBack.setImageResource(getResources().getIdentifier("btn_back", "drawable", getPackageName()));

        isBtnLikePressed = false;
        isBtnDislikePressed = false;
        btnInbox.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.GONE);
        webViewInbox.setVisibility(View.GONE);
        initializeAdsWebView();
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private void resumeGame() {
        // Sends ResumeGame to the Unity object named "LorleVex" with an empty argument.
        UnityPlayer.UnitySendMessage("LorleVex", "ResumeGame", "");
    }

    /**
     * Coming back from the share chooser only restores State.VIEW; any other resume dismisses an
     * open dialog, which posts the pending rating and resumes the game through the dismiss
     * listener.
     */
    @Override
	protected void onResume() {
        super.onResume();

        if (AdWebViewHelper.getCurrentState().equals(State.SHARE)) {
            AdWebViewHelper.setCurrentState(State.VIEW);
        } else {
            if (webViewDialog != null) {
                webViewDialog.dismiss();
                webViewDialog = null;
            }
        }
	}

    /**
     * Only stores the values; an open dialog keeps its padding until it is rebuilt.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        leftMargin = left;
        topMargin = top;
        rightMargin = right;
        bottomMargin = bottom;
    }

    /**
     * Starts the app-open EventPostTask from the UI thread.
     */
    public void doOnOpen(final String appKey) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new EventPostTask(MyActivity.this).execute(Config.EVENT_APP_OPEN, appKey);
            }
        });
    }

    /**
     * Vertical gradient from the given color at the top to a darker version of it at the bottom.
     */
    private GradientDrawable getGradient(float a, float r, float g, float b) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getStartColor(a, r, g, b), getEndColor(a, r, g, b)});
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setGradientRadius(140);
        gradient.setGradientCenter(0F, 0.45F);
        return gradient;
    }

    /**
     * Each component is scaled by 255 and truncated; example (a,r,g,b) = (1, 0.2, 0.4, 0.6) gives
     * argb(255, 51, 102, 153).
     */
    private int getStartColor(float a, float r, float g, float b) {
        return Color.argb((int)(a * 255), (int)(r * 255), (int)(g * 255), (int)(b * 255));
    }

    /**
     * Multiplies HSV value by 0.65; for (51, 102, 153) value 0.6 becomes 0.39, so the brightest
     * channel drops to about 99. HSVToColor(float[]) returns an opaque color, so the input alpha
     * does not carry over.
     */
    private int getEndColor(float a, float r, float g, float b) {
        float[] hsv = new float[3];
        int color = Color.argb((int)(a * 255), (int)(r * 255), (int)(g * 255), (int)(b * 255));
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.65f;
        return Color.HSVToColor(hsv);
    }
}
