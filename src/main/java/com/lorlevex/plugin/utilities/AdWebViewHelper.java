/*
 * Keeps one static State that every caller reads and replaces through the two static methods.
 * There are no instances, so each reader sees whatever value was set last.
 */
package com.lorlevex.plugin.utilities;

/**
 * One navigation state shared by the whole plugin. It starts at VIEW, because MyActivity.onResume
 * reads it before any AdWebView exists.
 */
public class AdWebViewHelper {

    public enum State { VIEW, TEL, MAILTO, GEO, MARKET, YOUTUBE, SHARE }

    private static State currentState = State.VIEW;

    public static State getCurrentState() {
        return currentState;
    }

    public static void setCurrentState(State state) {
        currentState = state;
    }
}
