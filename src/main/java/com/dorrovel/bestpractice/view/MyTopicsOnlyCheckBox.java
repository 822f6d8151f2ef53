package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorrovel.bestpractice.BestPractice;

/**
 * The "my topics only" check box. Each change of its state, by a tap or by setChecked, sends
 * MY_TOPICS_ONLY_SELECTION_EVENT or MY_TOPICS_ONLY_UNSELECTED_EVENT, which the topic lists
 * listen for.
 */
public class MyTopicsOnlyCheckBox extends CheckBox {

    public static final String MY_TOPICS_ONLY_SELECTION_EVENT = "MY_TOPICS_ONLY_SELECTION_EVENT";
    public static final String MY_TOPICS_ONLY_UNSELECTED_EVENT = "MY_TOPICS_ONLY_UNSELECTED_EVENT";

    public MyTopicsOnlyCheckBox(Context context) {
        super(context);
        configureListener();
    }

    public MyTopicsOnlyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureListener();
    }

    public MyTopicsOnlyCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureListener();
    }

    /**
     * Set after construction, so the initial state from the layout sends no event; only later
     * changes do.
     */
    private void configureListener() {
        // setChecked with the value already set sends no event. A later setOnCheckedChangeListener
        // call replaces this listener and stops the events.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sent on whichever thread changes the state.
                BestPractice.getEventCentre().send(isChecked
                        ? MY_TOPICS_ONLY_SELECTION_EVENT
                        : MY_TOPICS_ONLY_UNSELECTED_EVENT);
            }
        });
    }
}
