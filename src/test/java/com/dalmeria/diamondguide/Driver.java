/*
 * Runs the app under Robolectric as a device and a person would, and turns what it shows into
 * plain text for tests to match. The constructor points the app at a ServerStub and gives the
 * device wifi, a last known location and a GSM cell. launch and each command end with follow,
 * which keeps a stack of ActivityControllers in step with the activities started and finished,
 * after settle has waited for background work and near-due main-looper posts. Commands find views
 * by id name or visible text in the open dialog, a map info window and the top activity, act on
 * them, and print screen(), which dumps those same roots.
 */
package com.dalmeria.diamondguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.Dispatcher;
import com.dalmeria.studio.Global;
import com.dalmeria.stub.ServerStub;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The host's and the person's part of running the app under Robolectric: starts the server
 * replacement and points the app at it, gives the device a network and a location, launches
 * the launcher activity and follows every started activity as a device does (parcelled intents,
 * the back stack, background work waited for), and runs a person's commands, printing the screen.
 */
public class Driver {

	/** The device's last known location, near the data's coastal city. */
	public static final double LAT = 42.28, LNG = 18.845;
	/** The device's cell location area code, a Montenegrin one. */
	public static int CELL_AREA = 82000;

	public final ServerStub server;
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of the open activities, oldest first; the last is the top, and follow keeps this
	 * list matching what the app started and finished.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * A single-thread pool that is given to AsyncTask in the constructor, so busy() can tell
	 * whether app tasks are running or queued.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final PrintStream out;
	/**
	 * Lines such as outside intents and screenshots, printed by the next screen() and then
	 * cleared.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Toast count already reported, so a new toast is printed once; only the latest toast's text
	 * appears.
	 */
	private int toastsSeen = 0;

	public Driver(PrintStream out) throws Exception {
		this.out = out;
		// The server starts first because its URL is handed to the app, and all of this setup runs
		// before any activity is started.
		server = ServerStub.start();
		Global.setDebugServer(server.url());
		Global.setDebugNetworkConnection(Global.NETWORK_WIFI);
		locate(LAT, LNG);
		GsmCellLocation cell = new GsmCellLocation();
		// Area code CELL_AREA and cell id 1; a test may replace this cell, as the CDMA test does.
		cell.setLacAndCid(CELL_AREA, 1);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		// Sends AsyncTask work to the executor above, which busy() watches.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Sets the device's last known location. */
	public void locate(double lat, double lng) {
		// Only the network provider's last known location is set.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	public void stop() {
		server.stop();
	}

	/** Starts the launcher activity, as the home screen does. */
	public void launch() {
		// The same action and category the home screen uses, aimed at Dispatcher; follow then
		// opens any activity it starts.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, Dispatcher.class.getName());
		open(intent);
		follow();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** A started intent crosses to the next activity through a parcel, as on a device. */
	private static Intent parcel(Intent intent) {
		// Writing and reading back gives the next activity a new Intent holding only what survives
		// parcelling, as on a device; setDataPosition(0) rewinds the parcel before reading.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private void open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// Follows the device order: pause the old top, create, start and resume the new one
			// with setup(), and only then stop the old one.
			ActivityController<? extends Activity> previous = stack.isEmpty() ? null
					: stack.get(stack.size() - 1);
			if (previous != null) {
				previous.pause();
			}
			ActivityController<? extends Activity> next = Robolectric.buildActivity(cls,
					parcel(intent));
			stack.add(next);
			next.setup();
			if (previous != null) {
				previous.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs started activities, drops finished ones and resumes the one below. */
	public void follow() {
		// At most 40 rounds, so an app that keeps starting or finishing activities cannot hang the
		// test; each round handles one started intent or one sweep of finished activities.
		for (int guard = 0; guard < 40; guard++) {
			settle();
			// Started intents are taken one at a time. Those for this package become activities;
			// others, such as a VIEW of a web address, are only recorded as events.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				if (next.getComponent() != null
						&& next.getComponent().getPackageName().equals(app.getPackageName())) {
					open(next);
				} else {
					events.add("intent: " + describe(next));
				}
				continue;
			}
			boolean topFinished = false;
			// Scanning from the top down keeps the indexes valid while removing, and every
			// finished activity is removed, not only the top one.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					topFinished |= i == stack.size() - 1;
					ActivityController<? extends Activity> c = stack.remove(i);
					c.pause().stop().destroy();
				}
			}
			// Only when the top itself finished does the activity now on top get restart and
			// resume, as after a back press; finishing a lower activity leaves the top as it is.
			if (topFinished && !stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume();
				continue;
			}
			break;
		}
	}

	/**
	 * Prints the action, the data and EXTRA_TEXT, and recursively, in brackets, any intent wrapped
	 * in EXTRA_INTENT, as a chooser carries one.
	 */
	private static String describe(Intent i) {
		Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
		return i.getAction() + (i.getData() != null ? " " + i.getData() : "")
				+ (i.getStringExtra(Intent.EXTRA_TEXT) != null ? " " + i.getStringExtra(Intent.EXTRA_TEXT) : "")
				+ (inner != null ? " [" + describe(inner) + "]" : "");
	}

	/**
	 * Busy while the AsyncTask executor has a task running or queued, or while any live thread
	 * still has Java's default "Thread-N" name, which threads started with new Thread get.
	 */
	private boolean busy() {
		if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
			return true;
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getName().startsWith("Thread-")) {
				return true;
			}
		}
		return false;
	}

	/** Waits for background work and for posts due within a second. */
	public void settle() {
		// Gives up after a minute of wall time, so a background thread that never ends stops the
		// wait, not the test run.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// Each pass first runs everything already due on the main looper, including results
			// posted back by finished background work.
			shadowOf(Looper.getMainLooper()).idle();
			if (busy()) {
				sleep(20);
				continue;
			}
			// If the next main-looper task is due within a second, the looper clock moves to it,
			// e.g. a post 300 ms ahead advances it 300 ms. A zero time means nothing is scheduled,
			// and longer delays are left pending. Math.max keeps each step at least 1 ms.
			Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
			long due = next.toMillis() - SystemClock.uptimeMillis();
			if (next.isZero() || due > 1000) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(due, 1)));
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- the person's commands ----

	/** Runs one command line, then prints the screen. */
	public void command(String line) throws Exception {
		// Splits into at most three words, so the third keeps its spaces, e.g. "type edit hello
		// world" types "hello world".
		String[] w = line.trim().split("\\s+", 3);
		String c = w[0];
		// Blank lines and "#" comment lines are skipped without printing anything.
		if (c.isEmpty() || c.startsWith("#")) {
			return;
		}
		out.println("> " + line.trim());
		if (c.equals("tap")) {
			// The optional third word is the 1-based index among the shown views that match the
			// name.
			tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
		} else if (c.equals("type")) {
			// "edit" means the first shown field with no id.
			EditText edit = (EditText) (w[1].equals("edit") ? findField() : find(w[1], 1));
			edit.setText(w.length > 2 ? w[2] : "");
		} else if (c.equals("seek")) {
			SeekBar bar = (SeekBar) find(w[1], 1);
			// The listener is called around setProgress as a drag would call it, so code that acts
			// when tracking stops still runs.
			SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
			l.onStartTrackingTouch(bar);
			bar.setProgress(Integer.parseInt(w[2]));
			l.onStopTrackingTouch(bar);
		} else if (c.equals("swipe")) {
			swipe(find(w[1], 1), w[2].equals("left"));
		} else if (c.equals("back")) {
			// Back goes to an open dialog of the top activity before the activity itself.
			Dialog dialog = dialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				top().onBackPressed();
			}
		} else if (c.equals("search")) {
			top().onSearchRequested();
		} else if (c.equals("menu")) {
			// substring(5) drops "menu ", keeping a title with spaces whole.
			menu(line.trim().substring(5).trim());
		} else if (c.equals("marker")) {
			GoogleMap map = map();
			// Marker numbers are 1-based, matching the "marker n:" lines of screen().
			map.clickMarker(map.getMarkers().get(Integer.parseInt(w[1]) - 1));
		} else if (c.equals("open")) {
			// Starts an activity of the app by its simple class name with an "_action" extra,
			// through the same open path as followed intents.
			Intent intent = new Intent().setClassName(app, "com.dalmeria.diamondguide." + w[1]);
			intent.putExtra("_action", w[2]);
			open(intent);
		} else if (c.equals("net")) {
			Global.setDebugNetworkConnection(w[1].equals("on") ? Global.NETWORK_WIFI : Global.NETWORK_NONE);
		} else if (c.equals("shot")) {
			shot(w[1]);
		} else if (!c.equals("show")) {
			out.println("unknown command: " + c);
			return;
		}
		// Every known command ends by following the activities it started and printing the screen.
		follow();
		print();
	}

	/**
	 * Tries the options menu first, matching titles without case, then falls back to the app's own
	 * global menu view.
	 */
	private void menu(String title) {
		Activity a = top();
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
				a.onOptionsItemSelected(item);
				return;
			}
		}
		// The app's own global menu: open it with its button, then tap the item.
		View menuView = a.findViewById(R.id.global_menu);
		// The global menu is opened with its button only when it exists and is hidden.
		if (menuView != null && menuView.getVisibility() != View.VISIBLE) {
			a.findViewById(R.id.global_menu_button).performClick();
		}
		View item = findText(a.getWindow().getDecorView(), title);
		if (item == null) {
			throw new IllegalArgumentException("no menu item " + title);
		}
		click(item);
	}

	/**
	 * Depth-first search for the first shown text view whose text, or its hint when it has no
	 * text, equals the given text, ignoring case and outer spaces; hidden subtrees are skipped.
	 */
	private View findText(View v, String text) {
		if (!shown(v)) {
			return null;
		}
		if (v instanceof TextView && text.equalsIgnoreCase(label((TextView) v).toString().trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the last showing dialog whose owner is the top activity; the dialog's context is
	 * unwrapped through ContextWrappers until an Activity is reached.
	 */
	public Dialog dialog() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context owner = d.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// a dialog of an activity under the top one is behind it
			if (d.isShowing() && owner == top()) {
				found = d;
			}
		}
		return found;
	}

	/**
	 * Casts the top activity to MapsActivity, so roots and screen check for a MapsActivity before
	 * calling it.
	 */
	public GoogleMap map() {
		SupportMapFragment f = (SupportMapFragment) ((MapsActivity) top())
				.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		return f.getMap();
	}

	/** The roots a person can touch, the open dialog and a map's info window first. */
	private List<View> roots() {
		// Dialog first, then the info window, then the activity, so find's index n counts dialog
		// matches before those behind it.
		List<View> roots = new ArrayList<>();
		Dialog d = dialog();
		if (d != null) {
			roots.add(d.getWindow().getDecorView());
		}
		if (top() instanceof MapsActivity && map() != null && map().getInfoWindowView() != null) {
			roots.add(map().getInfoWindowView());
		}
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** The n-th (from 1) shown view with that id name. */
	public View find(String idName, int n) {
		// A name with no id resource gives 0, and the name is then matched as shown text in each
		// root, e.g. a button labelled with that word.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		List<View> found = new ArrayList<>();
		for (View root : roots()) {
			if (id == 0) {
				View v = findText(root, idName);
				if (v != null) {
					found.add(v);
				}
			}
			collect(root, id, found);
		}
		// n is 1-based, and asking past the last match throws with the name and the index.
		if (found.size() < n) {
			throw new IllegalArgumentException("no shown view " + idName + " #" + n);
		}
		return found.get(n - 1);
	}

	/** The first shown field with no id, the open dialog's first. */
	private View findField() {
		// Collects the views with NO_ID across the roots in order, then returns the first EditText
		// among them.
		List<View> found = new ArrayList<>();
		for (View root : roots()) {
			collect(root, View.NO_ID, found);
		}
		for (View v : found) {
			if (v instanceof EditText) {
				return v;
			}
		}
		throw new IllegalArgumentException("no shown field without an id");
	}

	/** A text view's text, or its hint when it has no text. */
	private static CharSequence label(TextView v) {
		return v.getText().length() == 0 && v.getHint() != null ? v.getHint() : v.getText();
	}

	/**
	 * Unlike findText this does not look at ancestors, but it never goes into a hidden view, so
	 * from a root it gathers only shown views.
	 */
	private void collect(View v, int id, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	public void tap(String idName, int n) {
		click(find(idName, n));
	}

	/** A finger's tap: the click listener, a list row's item click, or a touch. */
	private void click(View v) {
		// Walks up to the first view with a click listener, or the first whose parent list has an
		// item click listener, taking the row position from the list.
		for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
			if (x.hasOnClickListeners()) {
				x.performClick();
				return;
			}
			if (x.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) x.getParent();
				int position = list.getPositionForView(x);
				if (list.getOnItemClickListener() != null) {
					list.performItemClick(x, position, list.getItemIdAtPosition(position));
					return;
				}
			}
		}
		// With neither, the view gets a down and an up at (1,1), 50 ms apart, which a touch
		// listener such as OnInfoWindowElemTouchListener sees as a press and release inside the
		// view.
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	/** A finger sliding across the view, to the left or to the right. */
	private void swipe(View v, boolean left) {
		// The finger runs along the middle from 80% to 20% of the width, or the reverse for right;
		// e.g. 500 px wide, left goes from 400 to 100, moving 60 px per step.
		float y = v.getHeight() / 2f, from = v.getWidth() * (left ? 0.8f : 0.2f), to = v.getWidth() * (left ? 0.2f : 0.8f);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Five moves 20 ms apart, then the up at 120 ms.
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
	}

	/**
	 * A view counts as shown only if it and every ancestor are VISIBLE.
	 */
	private boolean shown(View v) {
		for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
			if (x.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	// ---- the screen ----

	/** The screen as text: activity and action, views, lists, dialog, toasts, map. */
	public String screen() {
		StringBuilder s = new StringBuilder();
		Activity a = top();
		if (a == null) {
			s.append("== (app closed)\n");
		} else {
			// For a DalmeriaActivity the header adds its actionDetails, with whitespace runs
			// collapsed and cut to 100 characters plus "..." when longer, e.g. 150 characters
			// print as 100 and "...".
			s.append("== ").append(a.getClass().getSimpleName()).append(" ")
					.append(a instanceof DalmeriaActivity ? ((DalmeriaActivity) a).actionDetails
							.replaceAll("\\s+", " ").replaceAll("^(.{100}).+", "$1...") : "")
					.append('\n');
			dump(a.getWindow().getDecorView(), s, "  ");
		}
		Dialog d = dialog();
		if (d != null) {
			s.append("dialog:\n");
			dump(d.getWindow().getDecorView(), s, "  ");
		}
		if (a instanceof MapsActivity && map() != null) {
			GoogleMap map = map();
			List<Marker> markers = map.getMarkers();
			for (int i = 0; i < markers.size(); i++) {
				Marker m = markers.get(i);
				// Markers are numbered from 1 in map order and shown by the icon's resource entry
				// name and position, with "(hidden)" and "(info window)" flags.
				s.append("marker ").append(i + 1).append(": ").append(name(m.getIcon().getResourceId())).append(" ")
						.append(m.getPosition().latitude).append(",").append(m.getPosition().longitude)
						.append(m.isVisible() ? "" : " (hidden)").append(m.isInfoWindowShown() ? " (info window)" : "").append('\n');
			}
			s.append("route lines: ").append(map.getPolylines().size()).append(", circles: ")
					.append(map.getCircles().size());
			// The radius part vanishes when there are no circles; circles of 99.6 and 250 m print
			// " (radius 100 m, 250 m)".
			StringJoiner radii = new StringJoiner(", ", " (radius ", ")").setEmptyValue("");
			for (Circle circle : map.getCircles()) {
				radii.add(Math.round(circle.getRadius()) + " m");
			}
			s.append(radii).append('\n');
			if (map.getInfoWindowView() != null) {
				s.append("info window:\n");
				dump(map.getInfoWindowView(), s, "  ");
			}
		}
		// Only the latest toast's text is printed, however many new toasts appeared since the last
		// screen.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		for (String e : events) {
			s.append(e).append('\n');
		}
		// Cleared so that each event is printed by exactly one screen.
		events.clear();
		return s.toString();
	}

	public void print() {
		out.print(screen());
		out.flush();
	}

	private String name(int id) {
		try {
			// Gives an empty name for NO_ID, for 0 and for ids the resources do not know.
			return id > 0 ? app.getResources().getResourceEntryName(id) : "";
		} catch (Exception e) {
			return "";
		}
	}

	private void dump(View v, StringBuilder s, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = name(v.getId());
		// A view with no named id is labelled by its String tag prefixed with "@", as in
		// "text#@db_name".
		if (id.isEmpty() && v.getTag() instanceof String) {
			id = "@" + v.getTag();
		}
		if (v instanceof WebView) {
			ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
			if (data != null) {
				// A web view prints the last data loaded with a base URL, with style blocks and
				// tags removed and whitespace collapsed.
				String text = data.data.replaceAll("(?s)<style>.*?</style>", "").replaceAll("<[^>]*>", " ")
						.replaceAll("\\s+", " ").trim();
				s.append(indent).append("web#").append(id).append(": ").append(text).append('\n');
			}
		} else if (v instanceof TextView) {
			String kind = v instanceof EditText ? "edit" : v instanceof Button ? "button" : "text";
			CharSequence text = ((TextView) v).getText(), label = label((TextView) v);
			boolean hint = text.length() == 0 && label.length() > 0;
			// Text views with no text, no hint and no id are left out, but edit fields always
			// print; a clickable text view with a background also prints that background in
			// brackets.
			if (text.length() > 0 || hint || v instanceof EditText || !id.isEmpty()) {
				s.append(indent).append(kind).append('#').append(id).append(": ").append(hint ? label + " (hint)" : text)
						.append(v.hasOnClickListeners() && v.getBackground() != null ? " (" + image(v.getBackground()) + ")" : "")
						.append('\n');
			}
		} else if (v instanceof ImageView) {
			// An image view is named by its drawable, or by its background when it has none.
			s.append(indent).append("image#").append(id).append(": ").append(image(((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground()))
					.append('\n');
		} else if (v instanceof SeekBar) {
			s.append(indent).append("seek#").append(id).append(": ").append(((SeekBar) v).getProgress()).append('\n');
		} else if (!id.isEmpty() && v.hasOnClickListeners()) {
			s.append(indent).append("control#").append(id).append(" (").append(image(v.getBackground())).append(")\n");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			boolean list = v instanceof AdapterView;
			// Lists print the adapter's count, which can exceed the children laid out, then each
			// child under "row n:" with a deeper indent.
			if (list) {
				s.append(indent).append("list#").append(id).append(": ")
						.append(((AdapterView<?>) v).getCount()).append(" rows\n");
			}
			for (int i = 0; i < g.getChildCount(); i++) {
				if (list) {
					s.append(indent).append("  row ").append(i + 1).append(":\n");
				}
				dump(g.getChildAt(i), s, list ? indent + "    " : indent);
			}
		}
	}

	/**
	 * Names a drawable by the resource it came from, else a ColorDrawable's RGB without alpha,
	 * else a bitmap's size, else its class name; e.g. colour 0x80FF0000 prints "colour #FF0000".
	 */
	private String image(Drawable d) {
		if (d == null) {
			return "none";
		}
		int res = shadowOf(d).getCreatedFromResId();
		if (res > 0) {
			return name(res);
		}
		if (d instanceof ColorDrawable) {
			return String.format("colour #%06X", ((ColorDrawable) d).getColor() & 0xFFFFFF);
		}
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return "image " + b.getWidth() + "x" + b.getHeight();
		}
		return d.getClass().getSimpleName();
	}

	/** A screenshot of the top activity (needs native graphics mode). */
	public void shot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			Canvas canvas = new Canvas(bitmap);
			// An open dialog is drawn centred on the activity, e.g. a 1080 px wide root and an 800
			// px wide dialog shift it 140 px right.
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		try (FileOutputStream f = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// The file name is reported by the next screen() as a "shot:" line.
		events.add("shot: " + file);
	}
}
