package com.galrorel.tarppro.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for link text under LinkMovementMethod: tapping a link does not scroll the text, which
 * is always shown whole.
 */
public class NoScrollTextView extends TextView {

    public NoScrollTextView(Context context) {
        super(context);
    }

    public NoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The text keeps its position.
    }
}
