package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.liefery.android.vertical_stepper_view.VerticalStepperAdapter;
import com.lorratra.supermarket.Models.OrderStatusModel;

import java.util.List;

/**
 * The order's progress as vertical steps: one step per OrderStatusModel, its status as title and
 * its time as summary. order_status tells how many steps, from the first, are done, as an ordinal
 * word: "third" means the first three. A step that is done is not editable; the steps still to
 * come are (that is how the stepper view tells them apart).
 */
public class MainStepperAdapter extends VerticalStepperAdapter {
    private static final String[] ORDINALS = {"first", "second", "third", "fourth", "fifth",
            "sixth", "seventh", "eighth", "ninth", "tenth"};

    List<OrderStatusModel> arraylist;
    String order_status;

    public MainStepperAdapter(Context context, List<OrderStatusModel> arraylist, String order_status) {
        super(context);
        this.arraylist = arraylist;
        this.order_status = order_status;
    }

    /**
     * The number of steps done: the position of order_status among the ordinal words, plus one
     * ("first" 1, "third" 3). Any other order_status falls back on the steps' own order_status
     * flags, counting those set from the first.
     */
    int getDoneCount() {
        if (order_status != null) {
            for (int i = 0; i < ORDINALS.length; i++) {
                if (ORDINALS[i].equalsIgnoreCase(order_status.trim())) {
                    return Math.min(i + 1, getCount());
                }
            }
        }
        int done = 0;
        while (done < getCount() && arraylist.get(done).isOrder_status()) {
            done++;
        }
        return done;
    }

    @Override
    public CharSequence getTitle(int position) {
        return arraylist.get(position).getStatus();
    }

    @Override
    public CharSequence getSummary(int position) {
        String time = arraylist.get(position).getTimedetails();
        return time == null ? "" : time;
    }

    @Override
    public boolean isEditable(int position) {
        return position >= getDoneCount();
    }

    /**
     * "Pending" under a step still to come; nothing under a step that is done, whose title, time
     * and done mark already tell all.
     */
    @Override
    public View onCreateContentView(Context context, int position) {
        TextView content = new TextView(context);
        if (arraylist == null || position >= arraylist.size() || !isEditable(position)) {
            content.setVisibility(View.GONE);
            return content;
        }
        content.setText("Pending");
        return content;
    }

    /**
     * 0 until the list is set: a superclass constructor may ask before this class's fields are.
     */
    @Override
    public int getCount() {
        return arraylist == null ? 0 : arraylist.size();
    }

    @Override
    public OrderStatusModel getItem(int position) {
        return arraylist.get(position);
    }
}
