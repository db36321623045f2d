// Stand-in for the Google Maps Android API (com.google.android.gms.maps), used under Robolectric,
// where the real library is not available. Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker icon, here the drawable resource it was made from.
 */
public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Driver hook: the drawable resource of the icon. */
	public int getResourceId() {
		return resourceId;
	}
}
