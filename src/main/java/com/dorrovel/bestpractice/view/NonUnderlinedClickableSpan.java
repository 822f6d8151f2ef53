package com.dorrovel.bestpractice.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span drawn as a link without the underline; subclasses supply onClick.
 */
public abstract class NonUnderlinedClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link colour and the underline; switching the underline off must come
        // after it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
