/*
 * Stand-in for the loading-indicator view of the com.wang.avi library, which no registry here
 * serves: a plain indeterminate ProgressBar that the screens show and hide through setVisibility.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
