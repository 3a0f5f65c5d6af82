/*
 * Times one viewing in whole seconds between startViewing and endViewing, then posts the duration
 * as an ad-view-time event. All callers share one static start time, so a new start overwrites any
 * viewing still open.
 */
package com.lorlevex.plugin.utilities;

import android.content.Context;

import com.lorlevex.plugin.Config;
import com.lorlevex.plugin.EventPostTask;

public class ViewTimeHelper {
    private static long startTimeViewing = 0;

    public static void startViewing() {
        startTimeViewing = System.currentTimeMillis();
    }

    public static void endViewing(Context ctx, String appKey, String adSessionToken, String adId) {
        long endTimeViewing = System.currentTimeMillis();
        // Integer division truncates, so 2999 ms yields 2 seconds.
        long timeViewing = (endTimeViewing - startTimeViewing) / 1000;
        // Zero means no viewing is open. Resetting it to zero makes a repeated end call post
        // nothing.
        if (startTimeViewing != 0) {
            startTimeViewing = 0;
            new EventPostTask(ctx).execute(Config.EVENT_AD_VIEW_TIME, appKey, timeViewing + "", adSessionToken, adId);
        }
    }

    public static long getStartTimeViewing() {
        return startTimeViewing;
    }
}
