/*
 * Shows a vertical stepper of five fixed order stages built in code and handed to
 * MainStepperAdapter. The first three stages are flagged true with a date, and the last two are
 * flagged false with an empty date string.
 */
package com.lorratra.supermarket.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.liefery.android.vertical_stepper_view.VerticalStepperView;
import com.stepstone.stepper.StepperLayout;
import com.lorratra.supermarket.Adapters.MainStepperAdapter;
import com.lorratra.supermarket.Models.OrderStatusModel;
import com.lorratra.supermarket.R;

import java.util.ArrayList;
import java.util.List;

public class OrderStatus extends AppCompatActivity {
    private StepperLayout mStepperLayout ;
    List<OrderStatusModel> arraylist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);

        VerticalStepperView  stepper_list = (VerticalStepperView) findViewById(R.id.stepper_list);
        // The list is built here in code and not loaded from the network, so every visit shows the
        // same five stages.
        arraylist = new ArrayList<>();
        arraylist.add(new OrderStatusModel("0","Order Placed","07-11-2020",true,3));
        arraylist.add(new OrderStatusModel("1","Order Approved","07-11-2020",true,3));
        arraylist.add(new OrderStatusModel("2","Order Assigned","07-11-2020",true,3));
        arraylist.add(new OrderStatusModel("3","Order Dispatched","",false,3));
        arraylist.add(new OrderStatusModel("4","Order Delivered","",false,3));
        // The adapter gets this activity, the list and the literal "third"; how they are rendered
        // is decided by MainStepperAdapter.
        stepper_list.setStepperAdapter(new MainStepperAdapter(OrderStatus.this,arraylist,"third"));

    }
}
