package com.dorrovel.bestpractice.util;

import android.view.View;

/**
 * Marker interface for negative button click listeners.
 */
public interface OnNegativeButtonClickListener extends View.OnClickListener {
    // Do nothing.
}
