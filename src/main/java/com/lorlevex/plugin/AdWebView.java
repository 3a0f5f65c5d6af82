/*
 * Routes navigation in the ad dialog's WebView: ordinary pages load in place, while dial, mail,
 * map, app-store and YouTube links are handed to other activities through the owning MyActivity.
 * shouldOverrideUrlLoading and onPageStarted both test each URL, and goMarket and goYoutube check
 * the state kept through AdWebViewHelper, so a URL seen by both callbacks starts its activity
 * once. A view found by the resource name "loading" in the dialog is shown when a load starts and
 * hidden when it finishes or fails. After an external hand-off or a caught exception, the dialog
 * is dismissed and the field set to null.
 */
package com.lorlevex.plugin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorlevex.plugin.utilities.AdWebViewHelper;
import com.lorlevex.plugin.utilities.ViewTimeHelper;

import java.net.HttpURLConnection;

public class AdWebView extends WebViewClient {

	private WebView webView;
	/**
	 * Stays true until the first page finishes; that page's onPageFinished clears the history
	 * once, so Back cannot return to anything loaded before it.
	 */
	private boolean needClear = true;
	private MyActivity activity;
	private Dialog dialog;

	public AdWebView(WebView webView, Dialog dialog, MyActivity activity) {
		this.webView = webView;
		this.activity = activity;
		this.dialog =dialog;
		AdWebViewHelper.setCurrentState(AdWebViewHelper.State.VIEW);
	}
	
	/**
	 * Returns true when the URL is handled here or an exception is caught, so the WebView loads
	 * nothing itself; it returns false only for ordinary pages. tel, mailto and geo are matched by
	 * prefix, then market and YouTube by a substring anywhere in the URL, in that order.
	 */
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {  

		try {
			dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())).setVisibility(View.VISIBLE);
			if (url.startsWith(Config.URL_TEL)) {
				AdWebViewHelper.setCurrentState(AdWebViewHelper.State.TEL);
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} else if (url.startsWith(Config.URL_MAILTO)) {
				AdWebViewHelper.setCurrentState(AdWebViewHelper.State.MAILTO);
				// replaceFirst takes a regex, but the prefix has no special characters; "mailto: x
				// " becomes " x " and then "x" after trim.
				String email = url.replaceFirst(Config.URL_MAILTO, "").trim();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType(Config.HEADER_PLAIN_TEXT).putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				activity.startActivity(intent);
			} else if (url.startsWith(Config.URL_GEO)) {
				AdWebViewHelper.setCurrentState(AdWebViewHelper.State.GEO);
				final Intent searchAddress = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(searchAddress);
			} else if (isMarket(url)) {
				goMarket(url);
			} else if(isYoutube(url)) {
				goYoutube(url);
			} else {
				// Go links are recorded on the activity but still load in the WebView, since the
				// method falls through to return false.
				if(isGoUrl(url)){
					activity.setGoUrl(url);
				}
				AdWebViewHelper.setCurrentState(AdWebViewHelper.State.VIEW);
				return false;
			}
		} catch (Exception e) {
			 Log.e(Config.LOG_TAG, e.toString());
			// Once dismissed, the dialog is set to null; the other callbacks and the go helpers
			// check for null.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
		 return true;
	 }
	
	/**
	 * Repeats the market and YouTube checks for loads that arrive here without being overridden;
	 * super and the viewing timer run only for pages that stay in the WebView.
	 */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		try {
			if (dialog != null) {
				dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())).setVisibility(View.VISIBLE);
			}
			if (isMarket(url)) {
				goMarket(url);
			} else if (isYoutube(url)) {
				goYoutube(url);
			} else {
				AdWebViewHelper.setCurrentState(AdWebViewHelper.State.VIEW);
				//start viewing time logger
				ViewTimeHelper.startViewing();
				super.onPageStarted(view, url, favicon);
			}
		} catch(Exception e) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			Log.e(Config.LOG_TAG, e.toString());
		}
 		
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view,url);
		if (dialog != null) {
			dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())).setVisibility(View.GONE);
		}
		if (needClear){
			webView.clearHistory();
			needClear = false;
		}
		// Runs after every finished page and after the one-time history clear, so on the first
		// page the back state reflects the cleared history.
		activity.setBackButtonState();

	}
	
	 @Override
	 public void onReceivedError(WebView view, int errorCode,  String description,  String failingUrl) {
		 super.onReceivedError(view, errorCode, description, failingUrl);
		 
		 // Any reported error hides the whole WebView, not just the loading view.
		 view.setVisibility(View.GONE);
		 if (dialog != null) {
			 dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())).setVisibility(View.GONE);
		 }
		 // errorCode 502 and a failed host lookup (the WebView's code when offline) show the
		 // offline toast; other errors just hide the view and spinner.
		 if (errorCode == HttpURLConnection.HTTP_BAD_GATEWAY || errorCode == ERROR_HOST_LOOKUP) {
			 Toast.makeText(activity.getApplicationContext(), Config.TXT_NOT_CONNECTED, Toast.LENGTH_LONG).show();
		 }
	 }
	 
	 
	 private boolean isMarket(String url) {
		return url.indexOf(Config.URL_MARKET) >= 0 || url.indexOf(Config.URL_MARKET_INTENT) >= 0;
	}
	
	private boolean isYoutube(String url) {
		return url.indexOf(Config.URL_YOUTUBE_REDIRECT1) >= 0 ||
				url.indexOf(Config.URL_YOUTUBE_REDIRECT2) >= 0 ||
				url.indexOf(Config.URL_YOUTUBE) >= 0;
	}
	
	private boolean isGoUrl(String url){
		return url.indexOf(Config.URL_MOBILE + Config.URL_GO) >= 0;
	}
	
	private void goMarket(String url) {
		// The state guard makes a repeat call a no-op: once MARKET is set, no second store
		// activity starts until another state is set, such as VIEW on a normal page start.
		if (!AdWebViewHelper.State.MARKET.equals(AdWebViewHelper.getCurrentState())) {
			AdWebViewHelper.setCurrentState(AdWebViewHelper.State.MARKET);
			String marketUrl = url.replace(Config.URL_MARKET, Config.URL_MARKET_INTENT);
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrl));
			activity.startActivity(intent);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}
	
	private void goYoutube(String url) {
		// Opens the URL unchanged with ACTION_VIEW; the YOUTUBE state guard works the same way as
		// the MARKET guard in goMarket.
		if (!AdWebViewHelper.State.YOUTUBE.equals(AdWebViewHelper.getCurrentState())) {
			AdWebViewHelper.setCurrentState(AdWebViewHelper.State.YOUTUBE);
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

}
