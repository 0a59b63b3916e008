/* Stand-in for Google Maps (Play services), which is not served and needs a device: a plain replacement that lets the app run. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/** A change of the camera, from its position to the next. */
public final class CameraUpdate {

    final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }
}
