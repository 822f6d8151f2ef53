/*
 * Supplies theme colours to views and activities from a JSON asset. The asset is parsed on the
 * first colour request and cached in a static field for the rest of the process. getColor maps a
 * code from ColorVariableConstants to its string, and getColorInt and getColorIntFromAttrs turn
 * that string into a packed colour, giving 0 when none is set. The other helpers tint or clear
 * menu icons and colour the action bar background and title, each skipping its change when the
 * colour is unset.
 */
package com.bririlin.appstudio.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager {

	/**
	 * Filled on the first getColor call. parseThemeJson returns an instance even after a failed
	 * load, so the asset is never read again once this is set.
	 */
	private static ColorVariableConstants colorVariableConstants;
	private final static String TAG = ThemeManager.class.getSimpleName();

	public static String getColor(int colorVar) {

		if (colorVariableConstants == null) {
			colorVariableConstants = parseThemeJson();
		}
		String colorStr = null;
		// Unknown codes fall to default and return null, including the 0 that getColorIntFromAttrs
		// reads when the attribute is missing.
		switch (colorVar) {
		case ColorVariableConstants.PRIMARY_TEXT:
			colorStr = colorVariableConstants.getPrimaryTextColor();
			break;
		case ColorVariableConstants.PRIMARY_ACTION:
			colorStr = colorVariableConstants.getPrimaryActionTextColor();
			break;
		case ColorVariableConstants.SKIP_BUTTON:
			colorStr = colorVariableConstants.getSkipButtonColor();
			break;
		case ColorVariableConstants.ISSUE_BACKGROUND:
			colorStr = colorVariableConstants.getIssueBackgroundColor();
			break;

		case ColorVariableConstants.STORE_BACKGROUND:
			colorStr = colorVariableConstants.getStoreBackgroundColor();
			break;
		case ColorVariableConstants.ACTION_BAR_BACKGROUND:
			colorStr = colorVariableConstants.getActionBarBackgroundColor();
			break;
		case ColorVariableConstants.UPDATE_BUTTON:
			colorStr = colorVariableConstants.getUpdateButtonColor();
			break;
		case ColorVariableConstants.MENU_BACKGROUND:
			colorStr = colorVariableConstants.getMenuBackgroundColor();
			break;
		case ColorVariableConstants.SECONDARY_MENU_BACKGROUND:
			colorStr = colorVariableConstants.getSecondaryMenuBackgroundColor();
			break;
		case ColorVariableConstants.ACTION_BAR_ICON:
			colorStr = colorVariableConstants.getActionBarIconColor();
			break;
		case ColorVariableConstants.SECONDARY_ITEM:
			colorStr = colorVariableConstants.getSecondaryItemColor();
			break;
		default:
			break;
		}
		return colorStr;
	}

	public static int getColorInt(int colorVar) {
		// 0 means no colour. A theme value of #00000000 also parses to 0, and callers that test
		// for 0 treat it as unset.
		int color = 0;
		String colorStr = getColor(colorVar);
		if (!TextUtils.isEmpty(colorStr)) {
			// Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
			// IllegalArgumentException for text it cannot parse.
			color = Color.parseColor(colorStr);
		}
		return color;
	}

	public static int getPrimaryActionColor() {
		// 2 is ColorVariableConstants.PRIMARY_ACTION.
		return getColorInt(2);
	}

	/**
	 * Copies each key that is present through its setter, and an absent key leaves that colour
	 * null. A JSONException is logged and the instance is still returned. If the text is not a
	 * JSON object, no colour is set; if a key's value cannot be read, the colours set before that
	 * key are kept.
	 */
	public static ColorVariableConstants parseThemeJson() {
		ColorVariableConstants color = new ColorVariableConstants();
		String json = loadJSONFromAsset();
		// If the asset failed to load, json is null and every colour stays unset.
		if (json == null) {
			return color;
		}

		try {
			JSONObject themeObject = new JSONObject(json);
			if (themeObject.has("primaryText")) {
				color.setPrimaryTextColor(themeObject.getString("primaryText"));
			}
			if (themeObject.has("primaryActionText")) {
				color.setPrimaryActionTextColor(themeObject.getString("primaryActionText"));
			}
			if (themeObject.has("skipButton")) {
				color.setSkipButtonColor(themeObject.getString("skipButton"));
			}
			if (themeObject.has("issueBackground")) {
				color.setIssueBackgroundColor(themeObject.getString("issueBackground"));
			}
			if (themeObject.has("storeBackground")) {
				color.setStoreBackgroundColor(themeObject.getString("storeBackground"));
			}
			if (themeObject.has("actionBarBackground")) {
				color.setActionBarBackgroundColor(themeObject.getString("actionBarBackground"));
			}
			if (themeObject.has("updateButton")) {
				color.setUpdateButtonColor(themeObject.getString("updateButton"));
			}
			if (themeObject.has("menuBackground")) {
				color.setMenuBackgroundColor(themeObject.getString("menuBackground"));
			}
			if (themeObject.has("secondaryMenuBackground")) {
				color.setSecondaryMenuBackgroundColor(themeObject.getString("secondaryMenuBackground"));
			}
			if (themeObject.has("actionBarIcon")) {
				color.setActionBarIconColor(themeObject.getString("actionBarIcon"));
			}
			if (themeObject.has("secondaryItem")) {
				color.setSecondaryItemColor(themeObject.getString("secondaryItem"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "fail to parse theme json " + e);
		}
		return color;
	}

	/**
	 * Sizes the buffer with available(), reads the appstudio.theme asset in one read call and
	 * decodes it as UTF-8. An IOException is logged and gives null.
	 */
	public static String loadJSONFromAsset() {
		String json = null;
		try {
			InputStream is = AppStudioCore.getAppContext().getAssets().open("appstudio.theme");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			Log.e(TAG, "fail to load theme.json file " + ex);
			return null;
		}
		return json;
	}

	/**
	 * SRC_ATOP keeps the icon's shape and alpha but paints it in the icon colour; the drawable is
	 * set back on the item so the change shows.
	 */
	public static void changeMenuIconColor(MenuItem item) {
		String actionBarIconColor = ThemeManager.getColor(ColorVariableConstants.ACTION_BAR_ICON);
		if (!TextUtils.isEmpty(actionBarIconColor)) {
			Drawable icon = item.getIcon();
			if (icon != null) {
				icon.setColorFilter(Color.parseColor(actionBarIconColor), PorterDuff.Mode.SRC_ATOP);
				item.setIcon(icon);
			}
		}
	}

	/**
	 * Removes the tint from visible items only; hidden items keep whatever filter they have.
	 */
	public static void clearMenuItemColorFilter(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) {
				Drawable icon = item.getIcon();
				if (icon != null) {
					icon.setColorFilter(null);
					item.setIcon(icon);
				}
			}
		}
	}

	/**
	 * Tints visible items only, through changeMenuIconColor.
	 */
	public static void themeActionBarIcons(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) {
				ThemeManager.changeMenuIconColor(item);
			}
		}
	}

	public static void setThemeOnActionBar(Activity activity) {
		// An activity without an action bar is left unchanged.
		if (activity.getActionBar() != null) {
			// Set actionbar background color
			String actionBarColor = ThemeManager.getColor(ColorVariableConstants.ACTION_BAR_BACKGROUND);
			if (!TextUtils.isEmpty(actionBarColor)) {
				activity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
			}
			// Set actionbar title color
			int actionBarTitleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");
			TextView abTitle = (TextView) activity.findViewById(actionBarTitleId);
			if (abTitle != null) {
				String titleColor = ThemeManager.getColor(ColorVariableConstants.PRIMARY_TEXT);
				if (!TextUtils.isEmpty(titleColor)) {
					abTitle.setTextColor(Color.parseColor(titleColor));
				}
			}
		}
	}

	/**
	 * Reads the colour code stored in the first AppStudioTheme attribute, defaulting to 0, and
	 * resolves it through getColor. It returns 0 when there is no theme, no attribute set or no
	 * colour for that code.
	 */
	public static int getColorIntFromAttrs(Context context, AttributeSet attrs) {
		int bgColor = 0;
		if (context.getTheme() != null && attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AppStudioTheme, 0, 0);
			try {
				int color = a.getInteger(0, 0);
				String colorStr = ThemeManager.getColor(color);
				if (!TextUtils.isEmpty(colorStr)) {
					bgColor = Color.parseColor(colorStr);
				}
			} finally {
				// finally recycles the TypedArray even when parseColor throws.
				a.recycle();
			}
		}
		return bgColor;
	}
}
