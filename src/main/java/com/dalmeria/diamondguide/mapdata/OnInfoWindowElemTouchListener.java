package com.dalmeria.diamondguide.mapdata;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener of a button in a map info window: shows the pressed background while the button
 * is held, and confirms the click when the touch is let go on the button.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	//marker whose info window holds the button
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
		// Registers itself as the button's touch listener, so creating the object is enough to
		// attach it.
		view.setOnTouchListener(this);
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Taken before the switch changes the state, so ACTION_UP can tell whether the press
		// lasted until the finger was lifted.
		boolean wasPressed = pressed;
		// Bounds are in the button's own coordinates, which MapWrapperLayout produces by shifting
		// the touch into the window's coordinates.
		boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
				&& event.getY() >= 0 && event.getY() <= view.getHeight();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(inside);
				break;
			case MotionEvent.ACTION_MOVE:
				// Sliding off the button ends the press for good; sliding back does not restore
				// it, so that touch cannot click.
				if (!inside)
					setPressed(false);
				break;
			case MotionEvent.ACTION_UP:
				setPressed(false);
				// A click needs both a press held to the end and a release on the button.
				if (wasPressed && inside)
					onClickConfirmed(view, marker);
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				break;
		}
		// a press begun on the button keeps the rest of the touch
		return wasPressed || pressed;
	}

	private void setPressed(boolean pressed) {
		// The background is swapped only when the state changes, not on every move.
		if (this.pressed != pressed)
			view.setBackground(pressed ? bgDrawablePressed : bgDrawableNormal);
		this.pressed = pressed;
	}

	/**
	 * Called when the button is tapped
	 * @param v - the button
	 * @param marker - marker whose info window holds the button
	 */
	protected abstract void onClickConfirmed(View v, Marker marker);
}
