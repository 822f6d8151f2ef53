/*
 * Provides a search box with a cancel image that clears it. Each text change is passed to the
 * registered listener, and the cancel image shows only while the text has non-whitespace
 * characters. The views are found in onFinishInflate, which must run before the methods that touch
 * them.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrovel.bestpractice.R;

public class TopicSearchView extends RelativeLayout {

    protected EditText mSearchEditBox;

    protected ImageView mCancelImage;

    protected OnSearchTextChangedListener mChangedListener;

    public TopicSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicSearchView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSearchEditBox = ((EditText)findViewById(R.id.search_bp)) ;
        mSearchEditBox.addTextChangedListener(searchTextWatcher);

        mCancelImage = (ImageView)findViewById(R.id.cancel);

        setCancelSearchListener();

    }

    /**
     * Clearing the text fires the watcher, which hides the cancel image and reports an empty
     * search to the listener.
     */
    public void setCancelSearchListener(){

        mCancelImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mSearchEditBox.setText("");
            }
        });

    }

    public boolean isOnFocus(){
        return mSearchEditBox.isFocused();
    }

    public void setOnSearchTextChangedListener(OnSearchTextChangedListener changedListener) {
        mChangedListener = changedListener;
    }

    public String getSearchText(){
        return mSearchEditBox.getText().toString();
    }

    public void setSearchText(String searchText){
        mSearchEditBox.setText(searchText);
        // setText has already run the watcher, so the listener hears the new text; the cursor then
        // goes to the start.
        mSearchEditBox.setSelection(0);
    }

    //text listener
    private TextWatcher searchTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //nothing happens here
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Focus is requested back to the box after each reported change, and only when a
            // listener is set.
            if (mChangedListener != null) {
                mChangedListener.notifySearchTextChanged(s.toString());
                mSearchEditBox.requestFocus();
            }

            // Trimming makes whitespace count as empty, so "  " hides the image while "a " shows
            // it.
            if(!s.toString().trim().isEmpty()){
                mCancelImage.setVisibility(View.VISIBLE);
            }else{
                mCancelImage.setVisibility(View.GONE);
            }

        }

        public void afterTextChanged(Editable s) {
            //nothing happens here
        }
    };

    public interface OnSearchTextChangedListener {
        public void notifySearchTextChanged(String searchText);
    }
}
