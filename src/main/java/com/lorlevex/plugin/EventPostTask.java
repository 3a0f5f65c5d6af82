/*
 * Posts one statistics event to the dashboard as JSON on an AsyncTask background thread.
 * doInBackground reads the event type from the first argument and passes the rest to one of three
 * builders, which differ only in the body fields. Each builder posts to URL_EVENT with the JSON
 * Content-Type and the versioned Accept header, then shuts its client down. The stored viewer
 * token comes from the default shared preferences through PreferencesManager, and the device id
 * comes from OpenUDID_manager.
 */
package com.lorlevex.plugin;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorlevex.plugin.utilities.OpenUDID_manager;
import com.lorlevex.plugin.utilities.PreferencesManager;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * task for sending different stats data to the dashboard
 *
 */

public final class EventPostTask extends AsyncTask<String, Integer, Integer> {
	
	private PreferencesManager preferencesManager;
	private Context context;
	
	/**
	 * The context is kept for the device id lookup, which runs on the background thread.
	 */
	public EventPostTask(Context context) {
		this.context = context;
		preferencesManager = new PreferencesManager(PreferenceManager.getDefaultSharedPreferences(context));
	}
	
	@Override
	protected final void onPreExecute() {}
	
	/**
	 * Argument layout by type: APP_OPEN takes (type, appKey); AD_VIEWTIME takes (type, appKey,
	 * viewing time as a decimal long, sessionToken, adId); any other type takes (type, appKey,
	 * adId, sessionToken), with the id and the token in swapped positions. Too few arguments, or a
	 * non-numeric time, throw here, outside the builders' try blocks.
	 */
	@Override
	protected final Integer doInBackground(String... params) {
		return Config.EVENT_APP_OPEN.equals(params[0]) ? 
				doPostAppOpen(params[0], params[1]) : 
					Config.EVENT_AD_VIEW_TIME.equals(params[0]) ? 
							doPostViewingTime(params[0], params[1], Long.parseLong(params[2]), params[3], params[4]):
								doPost(params[0], params[1], params[2], params[3]);
	}
	private int doPostAppOpen(String eventType, String appKey) {
		// 0 means the post completed without an exception and -1 that something threw; the
		// response's HTTP status is not inspected, so a 4xx or 5xx reply still yields 0.
		int ret = 0;
		HttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(Config.URL_EVENT);
		JSONObject json = new JSONObject();
		try {
			json.put(Config.PARAM_EVENT_TYPE, eventType);
			json.put(Config.PARAM_APP_KEY, appKey);
			json.put(Config.PARAM_DEVICE_ID, OpenUDID_manager.getOpenUDID(context));
		    StringEntity se = new StringEntity(json.toString());
		    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, Config.HEADER_CONTENT_TYPE_VALUE));
		    httppost.setHeader(Config.HEADER_ACCEPT, Config.HEADER_ACCEPT_VALUE);
		    httppost.setEntity(se);
		    httpclient.execute(httppost);
		} catch (Exception e) {
			Log.e(Config.LOG_TAG, e.toString());
			ret = -1;
		}
		// Placed after the try/catch, so the connection manager is shut down both on success and
		// after a caught exception.
		httpclient.getConnectionManager().shutdown();
		return ret;
	}

	
	private int doPost(String eventType, String appKey, String adId, String adSessionToken) {
		int ret = 0;
		HttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(Config.URL_EVENT);
		JSONObject json = new JSONObject();
		try {
			json.put(Config.PARAM_EVENT_TYPE, eventType);
			json.put(Config.PARAM_APP_KEY, appKey);
			json.put(Config.PARAM_AD_ID, adId);
			json.put(Config.PARAM_AD_SESSION_TOKEN, adSessionToken);
			json.put(Config.PARAM_DEVICE_ID, OpenUDID_manager.getOpenUDID(context));
			
			// viewer_token is added only when the stored token is non-empty; otherwise the key is
			// absent from the body.
			if(!preferencesManager.getViewerToken().equals("")){
				json.put(Config.PARAM_VIEWER_TOKEN, preferencesManager.getViewerToken());
			}
			
		    StringEntity se = new StringEntity(json.toString());
		    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, Config.HEADER_CONTENT_TYPE_VALUE));
		    httppost.setHeader(Config.HEADER_ACCEPT, Config.HEADER_ACCEPT_VALUE);
		    httppost.setEntity(se);
		    httpclient.execute(httppost);
		} catch (Exception e) {
			Log.e(Config.LOG_TAG, e.toString());
			ret = -1;
		}
		httpclient.getConnectionManager().shutdown();
		return ret;
	}
	
	private int doPostViewingTime(String eventType, String appKey, long timeViewing, String adSessionToken, String adId) {
		int ret = 0;
		HttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(Config.URL_EVENT);
		JSONObject json = new JSONObject();
		try {
			json.put(Config.PARAM_EVENT_TYPE, eventType);
			json.put(Config.PARAM_APP_KEY, appKey);
			// The viewing time is written as a JSON number, not as a string.
			json.put(Config.PARAM_VALUE, timeViewing);
			json.put(Config.PARAM_AD_SESSION_TOKEN, adSessionToken);
			json.put(Config.PARAM_AD_ID, adId);
			json.put(Config.PARAM_DEVICE_ID, OpenUDID_manager.getOpenUDID(context));
			if(!preferencesManager.getViewerToken().equals("")){
				json.put(Config.PARAM_VIEWER_TOKEN, preferencesManager.getViewerToken());
			}
		    StringEntity se = new StringEntity(json.toString());
		    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, Config.HEADER_CONTENT_TYPE_VALUE));
		    httppost.setHeader(Config.HEADER_ACCEPT, Config.HEADER_ACCEPT_VALUE);
		    httppost.setEntity(se);
		    httpclient.execute(httppost);
		} catch (Exception e) {
			Log.e(Config.LOG_TAG, e.toString());
			ret = -1;
		}
		httpclient.getConnectionManager().shutdown();
		return ret;
	}
}
