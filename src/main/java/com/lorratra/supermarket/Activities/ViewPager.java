/*
 * Shows only the activity_view_pager layout and adds no behaviour of its own.
 */
package com.lorratra.supermarket.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorratra.supermarket.R;

public class ViewPager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
    }
}
