package com.bririlin.appstudio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.util.Log;

/**
 * A title, a name field and a create button that make a new user tag of one kind ("note" or
 * "bookmark"). An empty name, or the name of a tag of the same kind, is refused with a toast.
 */
public class TabletCreateTagView extends LinearLayout {

	private static final String TAG = "TabletCreateTagView";

	/**
	 * Told when a tag has been created and saved.
	 */
	public interface TagCreatedListener {
		public void notifyTagCreated(UserTag newTag);
	}

	private TextView mTitleText;
	private EditText mTagNameText;
	private String mTagProperty;
	private TagCreatedListener mTagCreatedListener;

	public TabletCreateTagView(Context context) {
		super(context);
		initialize();
	}

	public TabletCreateTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public TabletCreateTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.tablet_add_tag_view, this, true);

		mTitleText = (TextView) findViewById(R.id.create_tag_title);
		mTagNameText = (EditText) findViewById(R.id.add_tag);
		Button createButton = (Button) findViewById(R.id.create_tag);
		createButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createTag();
			}
		});
	}

	public void setTitleText(String title) {
		mTitleText.setText(title);
	}

	/**
	 * The kind of tag this view creates: "note" or "bookmark".
	 */
	public void setTagProperty(String tagProperty) {
		mTagProperty = tagProperty;
	}

	public void setTagCreatedListener(TagCreatedListener listener) {
		mTagCreatedListener = listener;
	}

	/**
	 * Saves a tag with the typed name, then clears the field and tells the listener.
	 */
	public void createTag() {
		// Trimmed first, so a name of only spaces counts as empty, and " Work " is saved and
		// compared as "Work".
		String name = mTagNameText.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getContext(), R.string.tag_empty_toast, Toast.LENGTH_SHORT).show();
			return;
		}

		for (UserTag userTag : UserTag.getAllUserDefinedTags()) {
			// Kinds are compared null-safely: with no property set, only tags without a property
			// count as the same kind.
			boolean sameKind = mTagProperty == null ? userTag.tagProperty == null : mTagProperty.equals(userTag.tagProperty);
			// Names are compared ignoring case, so "work" clashes with an existing "Work" of the
			// same kind but not with a "Work" of the other kind.
			if (sameKind && name.equalsIgnoreCase(userTag.name)) {
				Toast.makeText(getContext(), R.string.tag_exist_toast, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		UserTag newTag = new UserTag();
		newTag.name = name;
		newTag.tagProperty = mTagProperty;
		try {
			newTag.save(AppStudioCore.getInstance().getWritableDatabase());
		} catch (DatabaseException e) {
			Log.e(TAG, "fail to save tag " + e);
			return;
		}

		// The field is cleared and the keyboard hidden only after a successful save.
		mTagNameText.setText("");
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTagNameText.getWindowToken(), 0);

		// The listener is optional; without one the tag is still saved.
		if (mTagCreatedListener != null) {
			mTagCreatedListener.notifyTagCreated(newTag);
		}
	}
}
