package com.bririlin.appstudio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Font size picker: smaller and larger buttons around the size chosen, stepping through the sizes
 * the installed issues offer. The choice is kept in the user settings and read back by
 * {@link #getPreferredFontSize()}; 0 means none was chosen, so each issue opens in its default
 * size.
 */
public class FontSettingView extends LinearLayout {

	/**
	 * The key in the user settings, read by getPreferredFontSize().
	 */
	private static final String PREFERRED_FONT_SIZE = "preferred_font_size";

	private List<Integer> mSizeList = new ArrayList<Integer>();
	private final TextView mSizeText;
	private final Button mDecreaseButton;
	private final Button mIncreaseButton;

	public FontSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mDecreaseButton = new Button(context);
		mDecreaseButton.setBackgroundResource(R.drawable.ic_font_decrease);
		mDecreaseButton.setText("A-");
		mDecreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
		mSizeText = new TextView(context);
		mSizeText.setGravity(Gravity.CENTER);
		mIncreaseButton = new Button(context);
		mIncreaseButton.setBackgroundResource(R.drawable.ic_font_increase);
		mIncreaseButton.setText("A+");
		mIncreaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
		addView(mDecreaseButton);
		// Zero width with weight 1 gives the size text all the room between the two buttons.
		addView(mSizeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mIncreaseButton);
	}

	/**
	 * Sets the sizes offered, in ascending order (as {@code Font.getSizeList} gives them).
	 */
	public void setSizeList(List<Integer> sizeList) {
		// Copied, so later changes to the caller's list do not affect this view.
		mSizeList = new ArrayList<Integer>(sizeList);
		refresh();
	}

	/**
	 * Moves the choice one size down (-1) or up (1); with no choice yet it starts from the
	 * smallest size.
	 */
	private void step(int direction) {
		if (mSizeList.isEmpty()) {
			return;
		}
		// A stored 0, or a size not in this list, gives -1.
		int index = mSizeList.indexOf(getPreferredFontSize());
		if (index < 0) {
			// The first press picks the smallest size, whichever button it was.
			index = 0;
		} else {
			// Clamped to the list. For example, with four sizes a press up at index 3 stays at 3.
			index = Math.max(0, Math.min(mSizeList.size() - 1, index + direction));
		}
		// commit() writes before returning, so refresh() reads the new value.
		getPreferences().edit().putInt(PREFERRED_FONT_SIZE, mSizeList.get(index)).commit();
		refresh();
	}

	private void refresh() {
		int index = mSizeList.indexOf(getPreferredFontSize());
		// With no size chosen, the text is empty and only the increase button is enabled. With an
		// empty list, both buttons are disabled.
		mSizeText.setText(index < 0 ? "" : String.valueOf(mSizeList.get(index)));
		mDecreaseButton.setEnabled(index > 0);
		mIncreaseButton.setEnabled(index < mSizeList.size() - 1);
	}

	private static SharedPreferences getPreferences() {
		return SharedPreferencesHelper.getUsersSettingsPreferences(AppStudioCore.getAppContext());
	}

	/**
	 * The size the user chose, or 0 when none was chosen.
	 */
	public static Integer getPreferredFontSize() {
		return getPreferences().getInt(PREFERRED_FONT_SIZE, 0);
	}
}
