/*
 * A RelativeLayout that takes its background from the theme colour selected by its AppStudioTheme
 * layout attribute. Only the two-argument constructor used by XML inflation applies it, and a
 * colour of 0 means the background is left as declared.
 */
package com.bririlin.appstudio.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ThemedRelativeLayout extends RelativeLayout implements ThemedViewsInterface {

	public ThemedRelativeLayout(Context context) {
		super(context);
	}

	public ThemedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context, attrs);
	}

	public ThemedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	public void initializeView(Context context, AttributeSet attrs) {
		int bgColor = ThemeManager.getColorIntFromAttrs(context, attrs);
		if (bgColor != 0) {
			this.setBackgroundColor(bgColor);
		}
	}

}
