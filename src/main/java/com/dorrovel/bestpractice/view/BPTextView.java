package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the app's font (asset fonts/IF_Std_Rg.ttf), keeping the style (bold, italic)
 * that the layout gives it.
 */
public class BPTextView extends TextView {

    private static final String FONT_ASSET = "fonts/IF_Std_Rg.ttf";
    /**
     * Set by the first instance created, from its context, and kept for the process.
     */
    private static Typeface sTypeface;

    public BPTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public BPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public BPTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // The font is loaded once and shared by every instance.
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
        }
        // After the super constructor, the typeface already carries the layout's textStyle; a null
        // typeface counts as normal.
        Typeface current = getTypeface();
        setTypeface(sTypeface, current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
