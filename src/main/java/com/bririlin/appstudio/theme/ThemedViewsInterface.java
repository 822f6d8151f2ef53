package com.bririlin.appstudio.theme;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A view that takes its colours from the theme ({@link ThemeManager}) through its XML attributes.
 */
public interface ThemedViewsInterface {
	public void initializeView(Context context, AttributeSet attrs);
}
