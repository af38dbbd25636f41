package com.sec.dsg.printer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The text area of the SNS and name card pages. The pages give it a touch listener and draw it
 * into their preview; the views inside it keep their own touches.
 */
public class TouchLinearLayout extends LinearLayout {

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
