/*
 * Keeps the inbox page's links out of its WebView: each non-null link goes either to an external
 * viewer, for two fixed site URLs, or to MyActivity.openWebLink, and go links are also recorded on
 * the activity. The dialog's loading view is shown at construction and on each page start, and
 * hidden on finish or error; a toast reports 502 and host-lookup failures.
 */
package com.lorlevex.plugin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.HttpURLConnection;

public class InboxWebView extends WebViewClient {
	
	public static final String LOOPMEMEDIA_SITE = "http://www.adcompany.example/";
	public static final String LOOPMEMEDIA_SITE_PRIVACY =  "http://www.adcompany.example/privacy/";
	/**
	 * Static, so every instance shares it, and each constructor call replaces it for all of them.
	 */
	private static Dialog dialog;
	private String appKey;
	private MyActivity activity;
	
	
	public InboxWebView(MyActivity activity, Dialog dialog, String appKey) {
		InboxWebView.dialog = dialog;
		this.appKey = appKey;
		this.activity = activity;
		// Shows the loading view before any page starts, so it covers the initial load.
		InboxWebView.dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", this.activity.getPackageName())).setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (dialog != null && dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())) != null) {
			dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())).setVisibility(View.VISIBLE);
		}
	}
		
	/**
	 * Returns true for any non-null URL, so the WebView never follows a clicked link itself; a
	 * null URL returns false and is left to the WebView.
	 */
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean ret = false;	
		if (url != null) {
			if(isGoUrl(url)) {
				activity.setGoUrl(url);
			}

			// This is an exact string match: the privacy URL without its trailing slash, or with a
			// query added, goes to openWebLink instead.
			if(url.equals(LOOPMEMEDIA_SITE) || url.equals(LOOPMEMEDIA_SITE_PRIVACY)){
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			} else {
				activity.openWebLink(url);
			}
			ret = true;
		}	
		 return ret;
	}
	
	private boolean isGoUrl(String url){
		return url.indexOf(Config.URL_MOBILE + Config.URL_GO) >= 0;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
			if (dialog != null && dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())) != null) {
				dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())).setVisibility(View.GONE);
			}
	}
	 
	@Override
	 public void onReceivedError(WebView view, int errorCode,  String description,  String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		dialog.findViewById(dialog.getContext().getResources().getIdentifier("loading", "id", dialog.getContext().getPackageName())).setVisibility(View.GONE);
		// errorCode 502 and a failed host lookup (the WebView's code when offline) show the
		// offline toast.
		if (errorCode == HttpURLConnection.HTTP_BAD_GATEWAY || errorCode == ERROR_HOST_LOOKUP) {
			 Toast.makeText(dialog.getContext(), Config.TXT_NOT_CONNECTED, Toast.LENGTH_LONG).show();
		}
	 }
}
