/*
 * Tags content with a size value and tests whether a size equals ANDROID's 1280.
 */
package com.bririlin.appstudio.constants;

public enum ContentSize {

    ANDROID(1280),
    IOS(1204),
    DEFAULT(0);

    private int size;

    ContentSize(int size) {
        this.size = size;
    }

    static public boolean isAndroidContent(int size) {
        return size == ANDROID.size;
    }
}
