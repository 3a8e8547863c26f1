// Stand-in for Liefery's vertical stepper VerticalStepperAdapter: the library is not served by any registry
// reachable here (and its builds target the old support library, not AndroidX).
package com.liefery.android.vertical_stepper_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows for a VerticalStepperView: one per step, with the step number, title, summary, the step's
 * content view and a done mark (✓). A step counts as done when isEditable(position) is false.
 * Subclasses give getCount, getItem and the four step methods.
 */
public abstract class VerticalStepperAdapter extends BaseAdapter {

    /** Tags of the row parts, so a test can find them with findViewWithTag. */
    public static final String TAG_NUMBER = "step_number";
    public static final String TAG_TITLE = "step_title";
    public static final String TAG_SUMMARY = "step_summary";
    public static final String TAG_DONE = "step_done";

    private final Context context;

    public VerticalStepperAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getTitle(int position);

    public abstract CharSequence getSummary(int position);

    public abstract boolean isEditable(int position);

    public abstract View onCreateContentView(Context context, int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = parent != null ? parent.getContext() : context;
        boolean done = !isEditable(position);

        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(ctx, 12);
        row.setPadding(pad, pad, pad, pad);

        TextView number = new TextView(ctx);
        number.setTag(TAG_NUMBER);
        number.setText(String.valueOf(position + 1));
        number.setGravity(Gravity.CENTER);
        number.setTextColor(Color.WHITE);
        number.setBackgroundColor(done ? 0xFF2E7D32 : 0xFF9E9E9E);
        row.addView(number, new LinearLayout.LayoutParams(dp(ctx, 28), dp(ctx, 28)));

        LinearLayout texts = new LinearLayout(ctx);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(ctx, 12), 0, 0, 0);

        TextView title = new TextView(ctx);
        title.setTag(TAG_TITLE);
        title.setText(getTitle(position));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);

        CharSequence summaryText = getSummary(position);
        TextView summary = new TextView(ctx);
        summary.setTag(TAG_SUMMARY);
        summary.setText(summaryText);
        summary.setVisibility(summaryText == null || summaryText.length() == 0 ? View.GONE : View.VISIBLE);
        texts.addView(summary);

        View content = onCreateContentView(ctx, position);
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            texts.addView(content);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView doneMark = new TextView(ctx);
        doneMark.setTag(TAG_DONE);
        doneMark.setText("\u2713");
        doneMark.setTextColor(0xFF2E7D32);
        doneMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        doneMark.setVisibility(done ? View.VISIBLE : View.INVISIBLE);
        row.addView(doneMark);

        return row;
    }

    private static int dp(Context ctx, int value) {
        return Math.round(value * ctx.getResources().getDisplayMetrics().density);
    }
}
