package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrovel.bestpractice.R;

public class SearchToggleBarView extends LinearLayout {

    /**
     * A button to select topic search. This button is available on custom
     * toggle bar.
     */
    private Button topicButton;

    /**
     * A button to select content search. This button is available on custom
     * toggle bar.
     */
    private Button contentButton;

    /**
     * A member variable to hold data of selected button (content/topic). This
     * object contains the topics or content string resource.
     */
    private String selectedButton;

    private OnToggleButtonSelectedListener buttonSelectedListener;

    public SearchToggleBarView(Context context) {
        super(context);
    }

    public SearchToggleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchToggleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topicButton = (Button) findViewById(R.id.topics_button);
        contentButton = (Button) findViewById(R.id.content_button);

        topicButton.setOnClickListener(topicsButtonClickListener);
        contentButton.setOnClickListener(contentButtonClickListener);
    }

    /**
     * Topics button click listener to capture tap event on topic search button.
     */
    private View.OnClickListener topicsButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifyTopicButtonPressed();
            // The listener must be set before the first click, because it is called without a null
            // check.
            buttonSelectedListener.notifySelectedButton(topicButton.getText().toString());
        }
    };

    /**
     * Content button click listener to capture tap event on content search
     * button.
     */
    private View.OnClickListener contentButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifyContentButtonPressed();
            // The string passed to the listener differs from the stored selection; receivers
            // should read getSelectedButton rather than rely on this argument.
            buttonSelectedListener.notifySelectedButton(getResources().getString(R.string.issue_type_disease));
        }
    };

    /**
     * Get the selected button. This method provides information about the
     * selected button.
     * 
     * @return {@link String} the topics or content string resource.
     */
    public String getSelectedButton() {
        return selectedButton;
    }

    /**
     * Sets the callback {@link OnToggleButtonSelectedListener} notified when
     * a toggle button is pressed.
     * 
     * @param listener
     */
    public void setOnButtonSelectedListener(OnToggleButtonSelectedListener listener) {
        buttonSelectedListener = listener;
    }

    /**
     * A method to set toggle button programmatically. If invalid toggle-button is provided then it
     * does not perform any operation.   
     * 
     * @param toggleButton
     *            - Default toggle button to be selected programmatically.
     */
    public void setDefaultSelectedButton(String toggleButton) {
        // Only the exact topics or content resource string changes the selection; any other value
        // leaves the previous one in place.
        if (getResources().getString(R.string.topics).equals(toggleButton)) {
            notifyTopicButtonPressed();
        } else if (getResources().getString(R.string.content).equals(toggleButton)) {
            notifyContentButtonPressed();
        }
    }

    /**
     * A method to mark the topic button as pressed. This method handles
     * the selection of pressed button and de-selection of unpressed button.
     */
    public void notifyTopicButtonPressed() {
        // The stored value is the resource string itself, so mode checks compare against the same
        // resource strings.
        selectedButton = getResources().getString(R.string.topics);
        // The pressed button gets a flat colour while the other gets its default drawable, so the
        // two are styled differently.
        topicButton.setBackgroundColor(getResources().getColor(R.drawable.button_pressed));
        contentButton.setBackgroundResource(R.drawable.topic_filter_button_default);
    }

    /**
     * A method to mark the content button as pressed. This method handles
     * the selection of pressed button and de-selection of unpressed button.
     */
    public void notifyContentButtonPressed() {
        selectedButton = getResources().getString(R.string.content);
        topicButton.setBackgroundResource(R.drawable.topic_filter_button_default);
        contentButton.setBackgroundColor(getResources().getColor(R.drawable.button_pressed));
    }

    /**
     * A call back listener used to notify listener object which of the toggle
     * button has been pressed.
     * 
     */
    public interface OnToggleButtonSelectedListener {

        /**
         * This notifies toggle button has been pressed
         * 
         * @param selectedToggleButton
         *            - Pressed button
         */
        void notifySelectedButton(String selectedToggleButton);
    }
}
