package com.dalmeria.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Horizontal LinearLayout whose children are each one screen wide (child of LockingHorizontalScrollView) */
public class WideLinearLayout extends LinearLayout {

	private int screenWidth = 0;

	public WideLinearLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public WideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Sets the width given to every child */
	public void setScreenWidth(int width) {
		screenWidth = width;
		// The new width applies on the next layout pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At the default 0, children keep their own widths.
		if (screenWidth > 0) {
			// Widths go into the children's LayoutParams before super.onMeasure, so this same pass
			// already measures them at the screen width.
			for (int i = 0; i < getChildCount(); i++) { getChildAt(i).getLayoutParams().width = screenWidth; }
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
