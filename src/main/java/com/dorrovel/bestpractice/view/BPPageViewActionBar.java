/*
 * Action bar for the page view. After inflation it looks up the issue title text, the section-list
 * image and the home/back layout by id. Its setters let the host change the title and attach click
 * handlers to the two controls. The setters rely on onFinishInflate having run first, because
 * before that the fields are still null.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovel.bestpractice.R;

public class BPPageViewActionBar extends RelativeLayout {

    private TextView mIssueTitleText;
    private ImageView sectionButton;
    private RelativeLayout homeBackLayout;

    public BPPageViewActionBar(Context context) {
        super(context);
    }

    public BPPageViewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPPageViewActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The ids must exist in the inflated layout, since the findViewById results are cast and
        // used later without checks.
        mIssueTitleText = (TextView)findViewById(R.id.issue_title);
        sectionButton = (ImageView)findViewById(R.id.section_list);
        homeBackLayout = (RelativeLayout)findViewById(R.id.home_back_layout);

    }

    public void setIssueTitleText(String issueTitle) {
        mIssueTitleText.setText(issueTitle);
    }

    public void setOnSectionButtonClickListener(View.OnClickListener listener) {
        sectionButton.setOnClickListener(listener);
    }

    public void setOnHomeBackLayoutClickListener(View.OnClickListener listener) {
        homeBackLayout.setOnClickListener(listener);
    }
}
