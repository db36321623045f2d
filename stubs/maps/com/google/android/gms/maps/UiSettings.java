// Stand-in for the Google Maps Android API (com.google.android.gms.maps), used under Robolectric,
// where the real library is not available. Only the members the app calls.
package com.google.android.gms.maps;

public class UiSettings {
	boolean zoomControlsEnabled = true, mapToolbarEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}
}
