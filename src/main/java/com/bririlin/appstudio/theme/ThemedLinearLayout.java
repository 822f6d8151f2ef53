/*
 * A LinearLayout whose background takes the theme colour selected by its AppStudioTheme attribute
 * in layout XML. Only the two-argument constructor, which inflation from XML calls, applies that
 * colour. A result of 0 keeps the background the XML or default gave it.
 */
package com.bririlin.appstudio.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThemedLinearLayout extends LinearLayout implements ThemedViewsInterface {

	public ThemedLinearLayout(Context context) {
		super(context);
	}

	public ThemedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		 initializeView(context, attrs);
	}

	public ThemedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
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
