// Stand-in for play-services-maps' SupportMapFragment (not served for android.support): a support
// Fragment declared with <fragment android:name="com.google.android.gms.maps.SupportMapFragment">.
// Its view is a plain coloured surface that draws the markers as dots around the camera target;
// a tap on it is a map click at that point (or a marker click when a marker is under the finger).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * One GoogleMap lives as long as the fragment and is handed to every getMapAsync callback. While a
 * view exists, each change to the map invalidates it, and onDestroyView unhooks that redraw.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public SupportMapFragment() {
    }

    /** Hands the map to the callback from the main looper, as a real map does once it is loaded. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MapSurface surface = new MapSurface(inflater.getContext());
        mMap.setOnChange(new Runnable() {
            @Override
            public void run() {
                surface.invalidate();
            }
        });
        return surface;
    }

    @Override
    public void onDestroyView() {
        mMap.setOnChange(null);
        super.onDestroyView();
    }

    private class MapSurface extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;
        private float mTouchX = -1, mTouchY = -1;

        MapSurface(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.rgb(0xE8, 0xEB, 0xDF));
            setClickable(true);
        }

        private float[] toScreen(LatLng p) {
            LatLng t = mMap.getCameraPosition().target;
            double ppd = mMap.pixelsPerDegree(mDensity);
            return new float[]{(float) (getWidth() / 2f + (p.longitude - t.longitude) * ppd),
                    (float) (getHeight() / 2f - (p.latitude - t.latitude) * ppd)};
        }

        private LatLng toLatLng(float x, float y) {
            LatLng t = mMap.getCameraPosition().target;
            double ppd = mMap.pixelsPerDegree(mDensity);
            return new LatLng(t.latitude - (y - getHeight() / 2f) / ppd, t.longitude + (x - getWidth() / 2f) / ppd);
        }

        /**
         * Only down and up are handled. Dragging never pans and pinching never zooms, unlike a
         * real map, and a finger that moves before lifting still clicks at the point where it went
         * down.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mTouchX = event.getX();
                mTouchY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }

        /** A click without a touch (e.g. performClick() in a test) is a tap at the centre. */
        @Override
        public boolean performClick() {
            super.performClick();
            float x = mTouchX >= 0 ? mTouchX : getWidth() / 2f;
            float y = mTouchX >= 0 ? mTouchY : getHeight() / 2f;
            mTouchX = mTouchY = -1;
            Marker hit = null;
            double best = 24 * mDensity;
            for (Marker m : mMap.getMarkers()) {
                float[] s = toScreen(m.getPosition());
                double d = Math.hypot(s[0] - x, s[1] - y);
                if (d <= best) {
                    best = d;
                    hit = m;
                }
            }
            if (hit != null) {
                mMap.performMarkerClick(hit);
            } else {
                mMap.performMapClick(toLatLng(x, y));
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker m : mMap.getMarkers()) {
                float[] s = toScreen(m.getPosition());
                Bitmap icon = m.getIcon() != null ? m.getIcon().getBitmap() : null;
                if (icon != null) {
                    canvas.drawBitmap(icon, s[0] - icon.getWidth() / 2f, s[1] - icon.getHeight(), null);
                } else {
                    mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                    canvas.drawCircle(s[0], s[1], 8 * mDensity, mPaint);
                }
            }
        }
    }
}
