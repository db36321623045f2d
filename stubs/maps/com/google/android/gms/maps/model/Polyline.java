// Stand-in for the Google Maps Android API (com.google.android.gms.maps), used under Robolectric,
// where the real library is not available. Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A line drawn on the map through the points of its options.
 */
public class Polyline {
	private final PolylineOptions options;
	private boolean visible = true;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Driver hook. */
	public boolean isVisible() {
		return visible;
	}

	/** Driver hook: the points of the line. */
	public List<LatLng> getPoints() {
		return options.points;
	}
}
