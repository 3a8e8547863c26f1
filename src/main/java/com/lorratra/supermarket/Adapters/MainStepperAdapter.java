package com.lorratra.supermarket.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.liefery.android.vertical_stepper_view.VerticalStepperAdapter;
import com.lorratra.supermarket.Models.OrderStatusModel;

import java.util.List;

/**
 * The order's progress as vertical steps: one step per OrderStatusModel, its status as title and
 * its time as summary. A step whose order_status is set is done, and a done step is not editable;
 * the steps still to come are (that is how the stepper view tells them apart).
 */
public class MainStepperAdapter extends VerticalStepperAdapter {

    List<OrderStatusModel> arraylist;

    public MainStepperAdapter(Context context, List<OrderStatusModel> arraylist, String stage) {
        super(context);
        this.arraylist = arraylist;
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
        return !arraylist.get(position).isOrder_status();
    }

    /**
     * "Pending" under a step still to come; nothing under a step that is done, whose title, time
     * and done mark already tell all.
     */
    @Override
    public View onCreateContentView(Context context, int position) {
        TextView content = new TextView(context);
        if (!isEditable(position)) {
            content.setVisibility(View.GONE);
            return content;
        }
        content.setText("Pending");
        return content;
    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public OrderStatusModel getItem(int position) {
        return arraylist.get(position);
    }
}
