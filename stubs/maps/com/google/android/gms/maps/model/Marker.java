// Stand-in for the Google Maps Android API (com.google.android.gms.maps), used under Robolectric,
// where the real library is not available. Only the members the app calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A pin on the map; its info window is kept by the map, one open at a time.
 */
public class Marker {
	private final GoogleMap map;
	private final LatLng position;
	private BitmapDescriptor icon;
	private boolean visible = true;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/** Driver hook: the icon shown. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		// a hidden marker's window closes with it
		if (!visible)
			hideInfoWindow();
	}

	public boolean isVisible() {
		return visible;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown())
			map.hideInfoWindow();
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}
}
