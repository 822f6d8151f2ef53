package com.bririlin.appstudio.constants;

import android.content.res.Configuration;

import com.bririlin.appstudio.AppStudioCore;

/**
 * The orientation a page is laid out for. Pages store the code, which is the matching
 * android.content.res.Configuration orientation value.
 */
public enum PageOrientation {

    /**
     * The codes are the Configuration values themselves, so getCode can be compared directly with
     * Configuration.orientation.
     */
    PORTRAIT(Configuration.ORIENTATION_PORTRAIT),
    LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE);

    private final int code;

    PageOrientation(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null for a null or unknown code.
     */
    public static PageOrientation orientationForCode(Integer code) {
        if (code != null) {
            for (PageOrientation orientation : values()) {
                // The code was checked for null above, so unboxing it cannot throw.
                if (orientation.code == code) {
                    return orientation;
                }
            }
        }
        return null;
    }

    /**
     * The orientation with the given name, in any case ("portrait", "LANDSCAPE"); null for a null
     * or unknown name.
     */
    public static PageOrientation orientationForName(String name) {
        if (name != null) {
            for (PageOrientation orientation : values()) {
                // The name is trimmed first, so " landscape " also matches.
                if (orientation.name().equalsIgnoreCase(name.trim())) {
                    return orientation;
                }
            }
        }
        return null;
    }

    /**
     * The page orientation for a Configuration orientation: LANDSCAPE for
     * ORIENTATION_LANDSCAPE, PORTRAIT otherwise (square and undefined included).
     */
    public static PageOrientation getPageOrientation(int configurationOrientation) {
        return configurationOrientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
    }

    /**
     * The orientation the application is shown in now.
     */
    public static PageOrientation getAppOrientation() {
        // Reads the application context's configuration at the time of the call. AppStudioCore
        // must already hold its application context.
        return getPageOrientation(AppStudioCore.getAppContext().getResources().getConfiguration().orientation);
    }
}
