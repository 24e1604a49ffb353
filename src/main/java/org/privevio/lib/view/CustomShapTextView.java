package org.privevio.lib.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The doodle screen's current pen colour: a circle of that colour.
 */
public class CustomShapTextView extends CircleShapTextView {

    public CustomShapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
