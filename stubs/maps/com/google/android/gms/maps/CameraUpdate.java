/* Stand-in for Google Maps (Play services), which is not served and needs a device: a plain replacement that lets the app run. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A change of the camera: a new target, a new zoom, or both (null keeps the camera's own). */
public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.target, zoom != null ? zoom : camera.zoom, camera.tilt, camera.bearing);
    }
}
