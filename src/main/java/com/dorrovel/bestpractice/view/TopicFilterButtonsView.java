/*
 * Shows three filter buttons, for all topics, conditions and symptoms, and keeps one of them
 * marked as chosen. Each notify…Pressed method stores that type's string resource in
 * selectedButton, gives its button the pressed colour and resets the other two to the default
 * background. A click runs that method, tells the registered listener which type was chosen and
 * sends an analytics event. setDefaultSelectedButton restores a stored choice without notifying
 * the listener or tracking. The buttons are found in onFinishInflate, so the notify methods and
 * clicks need inflation first, and clicks call buttonSelectedListener without a null check, so one
 * must be set before the first click.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;

public class TopicFilterButtonsView extends LinearLayout {

    public interface OnFilterButtonSelectedListener {
        public void notifyButtonSelected(String buttonType);
    }

    /**
     * Holds the string resource of the last chosen type, the same values setDefaultSelectedButton
     * compares against; null until a button is chosen.
     */
    private String selectedButton;

    private Button allButton;
    private Button conditionsButton;
    private Button symptomsButton;

    private OnFilterButtonSelectedListener buttonSelectedListener;

    public TopicFilterButtonsView(Context context) {
        super(context);
    }

    public TopicFilterButtonsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicFilterButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        allButton = (Button) findViewById(R.id.all_button);
        conditionsButton = (Button) findViewById(R.id.conditions_button);
        symptomsButton = (Button) findViewById(R.id.symptoms_button);

        allButton.setOnClickListener(allButtonClickListener);
        conditionsButton.setOnClickListener(conditionsButtonClickListener);
        symptomsButton.setOnClickListener(symptomsButtonClickListener);

    }

    public String getSelectedButton() {
        return selectedButton;
    }

    public void setButtonSelectedListener(OnFilterButtonSelectedListener buttonSelectedListener) {
        this.buttonSelectedListener=buttonSelectedListener;
    }

    /**
     * Compares the given value with each type's string resource in turn; a value that matches
     * none, null included, changes nothing.
     */
    public void setDefaultSelectedButton(String previouslySelectedButton){

        if(getResources().getString(R.string.all).equals(previouslySelectedButton)){
            notifyAllButtonPressed();
        }else if(getResources().getString(R.string.issue_type_disease).equals(previouslySelectedButton)){
            notifyConditionsButtonPressed();
        }else if(getResources().getString(R.string.issue_type_symptom).equals(previouslySelectedButton)){
            notifySymptomsButtonPressed();
        }
    }

    public void notifyAllButtonPressed(){

        // Storing the resource string rather than the button text keeps getSelectedButton
        // comparable with setDefaultSelectedButton.
        selectedButton = getResources().getString(R.string.all);

        allButton.setBackgroundColor(getResources().getColor(R.drawable.button_pressed));
        conditionsButton.setBackgroundResource(R.drawable.topic_filter_button_default);
        symptomsButton.setBackgroundResource(R.drawable.topic_filter_button_default);
    }

    public void notifyConditionsButtonPressed(){

        selectedButton = getResources().getString(R.string.issue_type_disease);

        allButton.setBackgroundResource(R.drawable.topic_filter_button_default);
        conditionsButton.setBackgroundColor(getResources().getColor(R.drawable.button_pressed));
        symptomsButton.setBackgroundResource(R.drawable.topic_filter_button_default);
    }

    public void notifySymptomsButtonPressed(){

        selectedButton = getResources().getString(R.string.issue_type_symptom);

        allButton.setBackgroundResource(R.drawable.topic_filter_button_default);
        conditionsButton.setBackgroundResource(R.drawable.topic_filter_button_default);
        symptomsButton.setBackgroundColor(getResources().getColor(R.drawable.button_pressed));
    }

    /**
     * Sends the label as a filter-topics event through the app's analytics tracker.
     */
    public void trackFilterTopics(String label){
        BestPractice.getBestPractice().getBestPracticeGATracker().trackFilterTopicsEvent(label);
    }

    private OnClickListener allButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyAllButtonPressed();
            // Passes the button's displayed text, while the other two buttons pass their string
            // resources, so this equals the stored R.string.all value only when the button shows
            // that string.
            buttonSelectedListener.notifyButtonSelected(allButton.getText().toString());
            // Labels are fixed English event names per button, independent of what the buttons
            // display.
            trackFilterTopics("View All Topics tab");
        }
    };

    private OnClickListener conditionsButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyConditionsButtonPressed();
            buttonSelectedListener.notifyButtonSelected(getResources().getString(R.string.issue_type_disease));
            trackFilterTopics("View conditions only");
        }
    };

    private OnClickListener symptomsButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            notifySymptomsButtonPressed();
            buttonSelectedListener.notifyButtonSelected(getResources().getString(R.string.issue_type_symptom));
            trackFilterTopics("View symptoms only");
        }
    };

}
