// Stand-in for the Google Maps Android API (com.google.android.gms.maps), used under Robolectric,
// where the real library is not available. Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A circle drawn on the map, as its options gave it.
 */
public class Circle {
	private final CircleOptions options;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	/** Driver hook: the centre. */
	public LatLng getCenter() {
		return options.center;
	}

	/** Driver hook: the radius in metres. */
	public double getRadius() {
		return options.radius;
	}
}
