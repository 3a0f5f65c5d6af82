/*
 * Maps the screen's density bucket to fixed integer sizes for several UI elements, through one
 * lazily created shared instance. Each getter first calls getDisplayMetrics, which refreshes a
 * cached DisplayMetrics from the default display. The getter then switches on densityDpi and
 * returns a constant or a new Point. Any density without its own case falls to the default branch,
 * which always carries the largest values of that lookup.
 */
package com.lorlevex.plugin.utilities;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenMetrics {

    /**
     * This one object is shared by all calls and refilled by every getDisplayMetrics call, so a
     * reference returned earlier changes whenever any getter runs again.
     */
    private DisplayMetrics mDisplayMetrics;
    /**
     * Looked up from the context of the first call that finds it null; contexts passed on later
     * calls are not used for this lookup.
     */
    private WindowManager mWM;

    private static ScreenMetrics instance;

    private ScreenMetrics(){}

    /**
     * Creates the instance on the first call without locking, and every caller then shares its
     * cached fields.
     */
    public static ScreenMetrics getInstance() {
        if (instance == null) {
            instance = new ScreenMetrics();
        }
        return instance;
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
        }
        if (mWM == null) {
            mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // This runs on each call, so the values describe the default display at call time rather
        // than at first use.
        mWM.getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics;
    }

    public int getStatusBarHeight(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);

        // Only exact bucket constants match: 120, 160 and 240 reach the low, medium and high
        // cases. Any other dpi, such as 213 or 320, falls to the default and gets 50.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return 38;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 25;
            case DisplayMetrics.DENSITY_LOW:
                return 19;
            default:
                return 50;
        }
    }

    public int getHeaderHeight(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);

        // Uses the same bucket matching, so a 320 dpi screen gets the default of 88, not the 60 of
        // high density.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return 60;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 44;
            case DisplayMetrics.DENSITY_LOW:
                return 34;
            default:
                return 88;
        }
    }

    public int getFooterHeight(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);

        // Low and medium both give 35, so only high density and the default produce other values.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return 70;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 35;
            case DisplayMetrics.DENSITY_LOW:
                return 35;
            default:
                return 100;
        }
    }
    public int getBtnCloseHeight(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);

        // As with the footer, low and medium share a value of 40 here.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return 50;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 40;
            case DisplayMetrics.DENSITY_LOW:
                return 40;
            default:
                return 70;
        }
    }

    public Point getBtnInboxParams(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);
        // A new Point is filled on every call, so a caller may change it without affecting later
        // results.
        Point p = new Point();

        // The only lookup in this class with an xhigh case; the default case gives the 80x60 of the
        // button's image, adlist_button_80x60.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                p.y = 55;
                p.x = 70;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                p.y = 35;
                p.x = 46;
                break;
            case DisplayMetrics.DENSITY_LOW:
                p.y = 35;
                p.x = 46;
                break;
            // For example, 320 dpi gives x 90 and y 70, while 480 dpi falls to the default and
            // gets x 80 and y 60.
            case DisplayMetrics.DENSITY_XHIGH:
                p.y = 70;
                p.x = 90;
                break;
            default:
                p.y = 60;
                p.x = 80;
                break;
        }

        return p;
    }

    public Point getNavButtonParams(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);
        Point p = new Point();

        // This has no xhigh case, so 320 dpi takes the default of x 42 and y 50.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                p.y = 40;
                p.x = 32;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                p.y = 20;
                p.x = 12;
                break;
            case DisplayMetrics.DENSITY_LOW:
                p.y = 20;
                p.x = 12;
                break;
            default:
                p.y = 50;
                p.x = 42;
                break;
        }

        return p;
    }

    public Point getLikeButtonParams(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);
        Point p = new Point();

        // Low and medium give the same Point, and every unlisted density gets x 55 and y 60.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                p.y = 40;
                p.x = 35;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                p.y = 20;
                p.x = 14;
                break;
            case DisplayMetrics.DENSITY_LOW:
                p.y = 20;
                p.x = 14;
                break;
            default:
                p.y = 60;
                p.x = 55;
                break;
        }

        return p;
    }

    public Point getShareButtonParams(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);
        Point p = new Point();

        // Has the same shape as the like-button lookup; for example, 240 dpi gives x 40 and y 34.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                p.y = 34;
                p.x = 40;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                p.y = 20;
                p.x = 26;
                break;
            case DisplayMetrics.DENSITY_LOW:
                p.y = 20;
                p.x = 26;
                break;
            default:
                p.y = 55;
                p.x = 61;
                break;
        }

        return p;
    }



}
