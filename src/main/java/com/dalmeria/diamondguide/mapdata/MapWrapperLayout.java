package com.dalmeria.diamondguide.mapdata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout holding the map. The map draws an info window as a still picture, so its buttons never
 * get touches; this layout hands each touch over the shown info window to the window's view, so
 * the buttons' touch listeners work.
 */
public class MapWrapperLayout extends RelativeLayout {
	//distance in pixels from the bottom of the info window to the marker's position
	private int bottomOffsetPixels;
	//marker whose info window is shown, and the view of that window
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param map - map held by this layout
	 * @param bottomOffsetPixels - height of the marker pin, between its position and the info window
	 */
	public void init(Context context, GoogleMap map, int bottomOffsetPixels) {
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * Called by the info window adapter with the marker and the view it shows
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Touches are redirected only while a marker's info window is shown and its view is known;
		// otherwise they go to the map unchanged.
		if (marker != null && marker.isInfoWindowShown() && infoWindow != null) {
			// a tapped marker is moved to the centre of the map, and its info window is drawn
			// centred above it, bottomOffsetPixels higher; the touch is moved into the window's
			// own coordinates
			MotionEvent copy = MotionEvent.obtain(ev);
			// Example: layout 1080x1920, window 400x200, bottomOffsetPixels 40 give a shift of
			// (-340, -720), so a touch at the layout centre (540, 960) lands at (200, 240). That
			// is the window's horizontal middle, 40 px below its bottom edge, where the marker
			// sits.
			copy.offsetLocation(infoWindow.getWidth() / 2 - getWidth() / 2,
					infoWindow.getHeight() + bottomOffsetPixels - getHeight() / 2);
			// Only the shifted copy reaches the window's view, so the original event keeps its
			// coordinates for the map.
			handled = infoWindow.dispatchTouchEvent(copy);
			copy.recycle();
		}
		// If the info window's view does not consume the touch, the map still gets it.
		return handled || super.dispatchTouchEvent(ev);
	}
}
