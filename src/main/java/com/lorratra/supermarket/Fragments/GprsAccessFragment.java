/*
 * Shows a single tappable text; tapping it opens HomeActivity and finishes the host activity, so
 * back navigation does not return to this screen.
 */
package com.lorratra.supermarket.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.R;

public class GprsAccessFragment extends Fragment {

    TextView gprs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gprs_access, container, false);

        gprs = (TextView) view.findViewById(R.id.gprs);

        gprs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new activity is started before finish(), so it replaces the current one
                // rather than leaving an empty stack.
                startActivity(new Intent(getContext(),HomeActivity.class));
                getActivity().finish();
            }
        });
        return view;
    }
}
