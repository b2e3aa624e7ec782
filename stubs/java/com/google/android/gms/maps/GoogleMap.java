// Stands in for Google Maps' GoogleMap: keeps the camera, markers, padding and listeners; a drag on its view pans it.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private CameraUpdate animation;
    private boolean notifying;
    private float lastX, lastY;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> {
            pan(event);
            return true;
        });
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public void moveCamera(CameraUpdate update) {
        animation = null;
        camera = resolve(update);
        cameraMoved();
    }

    /** The camera arrives on the next turn of the main looper, unless a moveCamera comes first. */
    public void animateCamera(CameraUpdate update) {
        animation = update;
        main.post(() -> {
            if (animation == update) moveCamera(update);
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The target sits in the middle of the area inside the padding. */
    public Projection getProjection() {
        double dpp = degreesPerPixel(camera.zoom);
        double lat = camera.target.latitude - (padding[3] - padding[1]) / 2.0 * dpp;
        double lng = camera.target.longitude + (padding[2] - padding[0]) / 2.0 * dpp;
        double halfHeight = height() / 2.0 * dpp, halfWidth = width() / 2.0 * dpp;
        return new Projection(new VisibleRegion(new LatLngBounds(new LatLng(lat - halfHeight, lng - halfWidth),
                new LatLng(lat + halfHeight, lng + halfWidth))));
    }

    // The my-location layer only draws the device's position and a button; this map draws neither.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    /** There are no tiles to load: the callback runs on the next turn of the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        main.post(callback::onMapLoaded);
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.bounds == null) return new CameraPosition(update.target, update.zoom);
        LatLngBounds b = update.bounds;
        int w = Math.max(1, (update.width > 0 ? update.width : width()) - 2 * update.padding);
        int h = Math.max(1, (update.height > 0 ? update.height : height()) - 2 * update.padding);
        double fit = Math.min(w * 360 / (256 * (b.northeast.longitude - b.southwest.longitude)),
                h * 360 / (256 * (b.northeast.latitude - b.southwest.latitude)));
        return new CameraPosition(b.getCenter(), (float) Math.min(21, Math.max(2, Math.log(fit) / Math.log(2))));
    }

    // As a map does after a frame: the move listener, then the idle listener, once for a burst of moves.
    private void cameraMoved() {
        if (notifying) return;
        notifying = true;
        main.post(() -> {
            notifying = false;
            if (moveListener != null) moveListener.onCameraMove();
            if (idleListener != null) idleListener.onCameraIdle();
        });
    }

    private void pan(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            double dpp = degreesPerPixel(camera.zoom);
            LatLng t = camera.target;
            camera = new CameraPosition(new LatLng(Math.max(-85, Math.min(85, t.latitude + (event.getY() - lastY) * dpp)),
                    t.longitude - (event.getX() - lastX) * dpp), camera.zoom);
            if (moveListener != null) moveListener.onCameraMove();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && idleListener != null) {
            idleListener.onCameraIdle();
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    // A world 256 pixels wide at zoom 0, twice as wide at each step.
    private static double degreesPerPixel(float zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }
}
