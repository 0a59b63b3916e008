/* Stand-in for Google Maps (Play services), which is not served and needs a device: a plain replacement that lets the app run. */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String snippet;
    private final BitmapDescriptor icon;

    /**
     * Maps gives no public Marker constructor.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The drawable resource that the marker is drawn with. */
    public int getIconResource() {
        return icon.resourceId;
    }
}
