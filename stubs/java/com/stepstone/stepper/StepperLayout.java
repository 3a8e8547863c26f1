// Stand-in for Stepstone's Android stepper StepperLayout: the library is not served by any registry reachable here.
// The app only declares a field of this type, so it is a plain vertical container.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StepperLayout extends LinearLayout {

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
