/*
 * Two static parsers that share no state: one turns a URL's query into a map using Android's Uri,
 * and the other finds a single name in a Cookie header string.
 */
package com.lorlevex.plugin.utilities;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Utilities {

    /**
     * The URL's query parameters, name to decoded value, in a map the caller may change. Empty
     * when the URL has no query.
     */
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(url);
        // Names come back decoded and once each; getQueryParameter gives the first value of a
        // repeated name, so "a=1&a=2" maps a to "1". A #fragment is never part of the query.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * The value of name in a Cookie header string such as "a=1; viewer_token=xyz"; null when the
     * string is null or lacks the name.
     */
    public static String getValueByParam(String cookies, String name) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                // The limit of 2 keeps later '=' signs in the value: "t=a=b" gives "a=b". The
                // value is returned as it appears, without URL-decoding.
                String[] pair = cookie.trim().split("=", 2);
                // The name must match exactly, including case, and the first matching pair wins.
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }
}
