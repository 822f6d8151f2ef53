package com.dorrovel.bestpractice.util;

import android.view.View;

/**
 * Marker interface for positive button click listeners.
 */
public interface OnPositiveButtonClickListener extends View.OnClickListener {
    // Do nothing.
}
