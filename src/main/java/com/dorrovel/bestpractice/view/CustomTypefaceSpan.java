package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text in a font from the assets, fonts/&lt;fontName&gt;.ttf, for example the
 * action bar title.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(Context context, String fontName) {
        // Each span loads its own Typeface when it is built, not when it is drawn.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measuring and drawing must use the same typeface, or the text is laid out with widths
        // other than those drawn.
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
    }
}
