/*
 * Drives LockingHorizontalScrollView inside a Robolectric activity: pages are added with
 * setViewAt, a fixed 300 by 200 layout makes each page one view wide, and flings are injected
 * through the view's own gesture listener. Each test logs onChange calls as "page:move" strings
 * and compares them, with scroll offsets and page texts, to the expected sequence.
 */
package com.dalmeria.studio.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** Paging of LockingHorizontalScrollView: pages one view wide, positions, flings and lazy pages. */
@RunWith(RobolectricTestRunner.class)
public class LockingHorizontalScrollViewTest {

	/**
	 * Width of the pager, and so of each page, in pixels.
	 */
	private static final int W = 300;
	private Activity activity;
	private LockingHorizontalScrollView scroll;
	private final List<String> changes = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		scroll = new LockingHorizontalScrollView(activity);
		// The single child holds the pages; tests reach it through the wide field.
		scroll.addView(new WideLinearLayout(activity));
		scroll.setOnChange(new LockingHorizontalScrollView.OnChange() {
			public void onChange(Integer page, Integer move) {
				changes.add(page + ":" + move);
			}
		});
	}

	private TextView page(String text) {
		TextView v = new TextView(activity);
		v.setText(text);
		return v;
	}

	private void pages(int n) {
		for (int i = 0; i < n; i++) {
			scroll.setViewAt(i, page("p" + i));
		}
	}

	private void layout() {
		scroll.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, W, 200);
	}

	/** A fling as the view's gesture detector reports it (negative velocity: finger to the left). */
	private void fling(float velocityX) throws Exception {
		// GestureListener is a non-static inner class, so its constructor takes the owning scroll
		// view.
		Class<?> c = Class.forName(LockingHorizontalScrollView.class.getName() + "$GestureListener");
		Constructor<?> k = c.getDeclaredConstructor(LockingHorizontalScrollView.class);
		k.setAccessible(true);
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0);
		c.getMethod("onFling", MotionEvent.class, MotionEvent.class, float.class, float.class)
				.invoke(k.newInstance(scroll), e, e, velocityX, 0f);
	}

	@Test
	public void positionSetBeforeLayoutIsAppliedAndReadByPage() {
		pages(4);
		scroll.setPosition(2);
		// Before layout nothing has scrolled yet, so the position still reads 0.
		assertEquals(0, scroll.getPosition());
		layout();
		assertEquals(W, scroll.wide.getChildAt(3).getWidth());
		assertEquals(2 * W, scroll.getScrollX());
		// 600 + 225 = 825, and 825 / 300 = 2.75 still reads as page 2: the page at the left edge
		// counts, not the nearest one.
		scroll.scrollTo(2 * W + W * 3 / 4, 0);
		assertEquals(2, scroll.getPosition());
	}

	@Test
	public void flingsMoveOnePageAndStopAtTheEnds() throws Exception {
		pages(3);
		final View[] dots = { new View(activity), new View(activity), new View(activity) };
		final List<Integer> active = new ArrayList<>();
		scroll.setLinearControls(dots, false, new LockingHorizontalScrollView.LinearControlsManager() {
			public void onActive(View v) {
				active.add(java.util.Arrays.asList(dots).indexOf(v));
			}
			public void onInactive(View v) { }
		});
		layout();
		// Expected trace: the dots start on 0; a left fling goes to page 1 (1:1, dot 1);
		// setPosition(1) lights dot 1; from halfway into page 1 a right fling stays on page 1
		// (1:-1); setPosition(2) lights dot 2; a left fling on the last page still reports 2:1;
		// setPosition(0) lights dot 0.
		fling(-2000);
		scroll.setPosition(1);
		scroll.scrollTo(W + W / 2, 0);
		fling(2000);
		scroll.setPosition(2);
		fling(-2000);
		scroll.setPosition(0);
		assertEquals("[1:1, 1:-1, 2:1]", changes.toString());
		assertEquals("[0, 1, 1, 1, 2, 2, 0]", active.toString());
	}

	@Test
	public void endListenerLoadsPagesAheadAndDropsThePreloader() throws Exception {
		final String[] images = { "a", "b", "c" };
		scroll.setViewAt(0, page("a"));
		scroll.sizeOfscrolls = images.length - 1;
		scroll.afterPrescrolls = 1;
		scroll.setEndListener(new LockingHorizontalScrollView.EndListener() {
			public View setNewView(Integer view, Integer direction) {
				return view < images.length ? page(images[view]) : null;
			}
			public View setPrevPreloader() {
				return null;
			}
			public View setNextPreloader() {
				return page("loading");
			}
		});
		// Setting the listener adds page b at once, with the next preloader after it.
		assertEquals("a b loading ", texts());
		layout();
		fling(-2000);
		// After the fling the preloader is replaced by page c; later flings at the end add nothing
		// and each reports 2:1.
		assertEquals("a b c ", texts());
		fling(-2000);
		fling(-2000);
		assertEquals("a b c ", texts());
		assertEquals("[1:1, 2:1, 2:1]", changes.toString());
		layout();
		assertEquals(2 * W, scroll.getScrollX());
	}

	@Test
	public void endListenerWithNoBackwardViewKeepsThePageSetAcrossRelayouts() {
		scroll.setViewAt(0, page("a"));
		scroll.beforePrescrolls = 1;
		scroll.afterPrescrolls = 1;
		scroll.setEndListener(new LockingHorizontalScrollView.EndListener() {
			public View setNewView(Integer view, Integer direction) {
				// Only forward pages exist; a backward request gets null.
				return direction == 1 ? page("b") : null;
			}
			public View setPrevPreloader() {
				return null;
			}
			public View setNextPreloader() {
				return null;
			}
		});
		assertEquals("a b ", texts());
		layout();
		assertEquals(W, scroll.getScrollX());
		scroll.setPosition(0);
		scroll.requestLayout();
		layout();
		// After setPosition(0), a fresh layout must not move the scroll back to b.
		assertEquals(0, scroll.getScrollX());
	}

	@Test
	public void dotsBesideThePagerFollowPagesAddedLater() throws Exception {
		LinearLayout window = new LinearLayout(activity);
		LinearLayout dots = new LinearLayout(activity);
		dots.setId(7);
		window.addView(scroll);
		window.addView(dots);
		pages(2);
		layout();
		scroll.setDotedLayout(activity, 7, android.R.drawable.star_on, android.R.drawable.star_off, 0);
		// One dot for each page present when the dots were set.
		assertEquals(2, dots.getChildCount());
		scroll.setViewAt(2, page("p2"));
		layout();
		scroll.setPosition(1);
		fling(-2000);
		assertEquals(android.R.drawable.star_on,
				shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	private String texts() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < scroll.wide.getChildCount(); i++) {
			// Every page here is a TextView; each text plus a space builds the compared string.
			s.append(((TextView) scroll.wide.getChildAt(i)).getText()).append(' ');
		}
		return s.toString();
	}
}
