// Stand-in for Liefery's vertical stepper VerticalStepperView: the library is not served by any registry
// reachable here (and its builds target the old support library, not AndroidX).
package com.liefery.android.vertical_stepper_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list with one row per step; the rows come from a VerticalStepperAdapter. */
public class VerticalStepperView extends ListView {

    public VerticalStepperView(Context context) {
        super(context);
    }

    public VerticalStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStepperAdapter(VerticalStepperAdapter adapter) {
        setAdapter(adapter);
    }
}
