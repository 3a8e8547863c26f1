// Stand-in for the Places SDK's AutocompleteSupportFragment: the real one asks Google's servers for places and
// is not served by any registry reachable here. It is a text field and a search button: the typed name,
// confirmed with the keyboard's action or the button, becomes a Place (name and address = the text) for the
// PlaceSelectionListener; an empty field, or Places not initialized, is reported to onError.
// The views are tagged "place_query" (EditText) and "place_search" (Button) so tests can find them.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteSupportFragment extends Fragment {

    public static final String TAG_QUERY = "place_query";
    public static final String TAG_SEARCH = "place_search";

    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private EditText query;

    public AutocompleteSupportFragment() {
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);

        query = new EditText(inflater.getContext());
        query.setId(View.generateViewId());
        query.setTag(TAG_QUERY);
        query.setHint("Search a place");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
                confirm();
                return true;
            }
            return false;
        });
        bar.addView(query, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button search = new Button(inflater.getContext());
        search.setId(View.generateViewId());
        search.setTag(TAG_SEARCH);
        search.setText("Search");
        search.setOnClickListener(v -> confirm());
        bar.addView(search, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    @Override
    public void onDestroyView() {
        query = null;
        super.onDestroyView();
    }

    private void confirm() {
        if (listener == null || query == null) {
            return;
        }
        String text = query.getText().toString().trim();
        if (!Places.isInitialized()) {
            listener.onError(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places is not initialized"));
        } else if (text.isEmpty()) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "Type a place name to search"));
        } else {
            String id = "place:" + text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
            listener.onPlaceSelected(new Place(id, text, text));
        }
    }
}
