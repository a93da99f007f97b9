// Stand-in for the outside library com.gc.materialdesign (views.ProgressBarCircularIndeterminate):
// the platform's circular indeterminate ProgressBar, usable from layout xml.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
