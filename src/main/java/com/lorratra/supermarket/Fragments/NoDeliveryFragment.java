/*
 * Tells the user that the chosen city is not served and lists the locations that are. The
 * two-argument constructor stores both strings in the arguments bundle, and onCreateView reads
 * them back from there into the two text views.
 */
package com.lorratra.supermarket.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorratra.supermarket.R;

public class NoDeliveryFragment extends Fragment {

    String available_locations;
    String city;
    TextView locations,noresulttxt,txt;
    TextView close;

    public NoDeliveryFragment(String available_locations, String city) {
        this.available_locations = available_locations;
        this.city = city;
        // Kept in the arguments too, which the system hands to the fragment it makes again with
        // the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("available_locations", available_locations);
        arguments.putString("city", city);
        setArguments(arguments);
    }

    public NoDeliveryFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_delivery, container, false);
        // The values come from the arguments rather than the fields, so a fragment the system
        // rebuilds through the empty constructor still shows them once those arguments are
        // restored.
        available_locations = getArguments().getString("available_locations");
        city = getArguments().getString("city");

        locations = (TextView) view.findViewById(R.id.locations);
        noresulttxt = (TextView) view.findViewById(R.id.noresulttxt);
        txt = (TextView) view.findViewById(R.id.txt);

        locations.setText(available_locations);
        // The city is joined into the sentence as is, so a null city shows as the text "null".
        noresulttxt.setText("Sorry, We don't deliver in "+city+" So please choose another location");

        return view;

    }
}
