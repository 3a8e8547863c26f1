// Stand-in for Google Maps' SupportMapFragment: the real one needs Google Play services on a device and is not
// served by any registry reachable here. Its view is a plain map: a solid colour with the markers as dots; a
// tap reports the point under it (equirectangular around the camera's target and zoom) to the map's
// OnMapClickListener. A click without a touch point (performClick) reports the camera's target.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), map);
        map.view = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }

    /** Calls back on the main thread with the map once this fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(map));
    }

    /** The drawn map. */
    private static final class MapView extends View {

        private static final int LAND = 0xFFE8E4D8;
        private static final int DOT = 0xFFD32F2F;

        private final GoogleMap map;
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float touchX;
        private float touchY;
        private boolean touched;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            dotPaint.setColor(DOT);
            setClickable(true);
            setContentDescription("map");
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(LAND);
            float density = getResources().getDisplayMetrics().density;
            for (Marker marker : map.markers()) {
                float x = map.xOf(marker.getPosition(), getWidth(), density);
                float y = map.yOf(marker.getPosition(), getHeight(), density);
                canvas.drawCircle(x, y, 6 * density, dotPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                touchX = event.getX();
                touchY = event.getY();
                touched = true;
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            float x = touched ? touchX : getWidth() / 2f;
            float y = touched ? touchY : getHeight() / 2f;
            touched = false;
            map.tapped(map.pointAt(x, y, getWidth(), getHeight(), getResources().getDisplayMetrics().density));
            return true;
        }
    }
}
