// Stand-in for the Google Maps Android API (com.google.android.gms.maps), used under Robolectric,
// where the real library is not available. Only the members the app calls, and a few driver hooks
// (marked) so a launcher or test can list what is drawn, tap a marker or the map.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map, keeping in memory what the app puts on it.
 */
public class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			cameraTarget = update.target;
		if (update.zoom != null)
			cameraZoom = update.zoom;
	}

	/** Moves at once: the camera's end position is what the animation would reach. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * Opens the marker's info window as the device does: the adapter's getInfoWindow view, else its
	 * getInfoContents view, measured and laid out; nothing opens when both are null.
	 */
	public void showInfoWindow(Marker marker) {
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null)
				view = infoWindowAdapter.getInfoContents(marker);
		}
		if (view == null)
			return;
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		infoWindowMarker = marker;
		infoWindowView = view;
	}

	/** Closes the open info window. */
	public void hideInfoWindow() {
		infoWindowMarker = null;
		infoWindowView = null;
	}

	/** Driver hook: the marker whose info window is open, or null. */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** Driver hook: the open info window's view, or null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	/** Driver hook: a tap on a visible marker centres the camera on it and opens its info window. */
	public void clickMarker(Marker marker) {
		if (!marker.isVisible())
			return;
		cameraTarget = marker.getPosition();
		marker.showInfoWindow();
	}

	/** Driver hook: a tap on the map closes the info window and tells the click listener. */
	public void clickMap(LatLng point) {
		hideInfoWindow();
		if (mapClickListener != null)
			mapClickListener.onMapClick(point);
	}

	/** Driver hook: every marker added, hidden ones too. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Driver hook. */
	public List<Circle> getCircles() {
		return circles;
	}

	/** Driver hook. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** Driver hook. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** Driver hook. */
	public float getCameraZoom() {
		return cameraZoom;
	}
}
