/*
 * Shows the static notification layout and attaches no behaviour to any of its views.
 */
package com.lorratra.supermarket.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorratra.supermarket.R;

public class NotificationPgae extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_pgae);
    }
}
