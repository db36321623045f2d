/*
 * Robolectric tests that build Records and RecordSets in memory and read the results back through
 * get, getObject, the adapter's count and a bound DatePicker. The image test alone uses the
 * network: a local HTTP server answers, and background loads run on the test thread so each step
 * ends before the next assertion.
 */
package com.dalmeria.studio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalmeria.diamondguide.IndexActivity;
import com.dalmeria.diamondguide.InfosActivity;
import com.dalmeria.diamondguide.R;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.Global;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** The Record and RecordSet rules the screens use: isEmpty, removeHTML, sort and binding onto a layout; the adapter's appends; ImageRecord's loads. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

	@Test
	public void isEmptyTreatsZeroFalseAndBlankAsEmpty() {
		// The constructor takes alternating field names and values; "int" holds the Integer 0, not
		// a string.
		Record r = new Record("zero", "0", "float", "0.0", "no", "false", "blank", "  ", "int", 0,
				"one", "1", "text", "no", "zeros", "00");
		// Expected empty: "0", "0.0", "false", blank text, the integer 0 and a field never set,
		// while "1", "no" and "00" are not.
		for (String field : new String[] { "zero", "float", "no", "blank", "int", "missing" }) {
			assertTrue(field, r.isEmpty(field));
		}
		for (String field : new String[] { "one", "text", "zeros" }) {
			assertFalse(field, r.isEmpty(field));
		}
	}

	@Test
	public void removeHtmlKeepsBreaksAndListsAsText() {
		Record r = new Record("d", "<p>Fish &amp; chips<br/>daily</p><ul><li class=\"x\">one</li></ul>"
				+ "<!-- <b>note</b> -->&nbsp;end ", "n", 5);
		// Entities are decoded, &nbsp; becomes a space, the HTML comment goes with its bold text,
		// the list item gets " - ", breaks become newlines and the trailing space is cut.
		assertEquals("Fish & chips\ndaily\n\n\n - one end", r.removeHTML("d"));
		// After removeHTML the field itself holds the cleaned text.
		assertEquals("Fish & chips\ndaily\n\n\n - one end", r.getObject("d"));
		assertEquals(5, r.removeHTML("n"));
	}

	@Test
	public void dateFieldShowsItsOwnMonthOnADatePicker() {
		DalmeriaActivity activity = Robolectric.buildActivity(IndexActivity.class).get();
		LinearLayout layout = new LinearLayout(activity);
		DatePicker picker = new DatePicker(activity);
		// The tag "db_day" binds this picker to the record's "day" field.
		picker.setTag("db_day");
		layout.addView(picker);
		activity.applyRecordOnLayout(new Record("day", "2024-12-24"), layout);
		// DatePicker months count from zero, so December reads back as 11.
		assertEquals("2024-11-24", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
	}

	@Test
	public void sortOrdersByTextOfField() {
		RecordSet set = new RecordSet();
		// Sorted as text: "1.5km" is first because '.' comes before '2', and "95m" is last because
		// '9' comes after '8'.
		for (String away : new String[] { "850m", "95m", "120m", "1.5km" }) {
			set.add(new Record("away", away));
		}
		set.sort("away");
		StringBuilder order = new StringBuilder();
		for (Record r : set) {
			order.append(r.get("away")).append(' ');
		}
		assertEquals("1.5km 120m 850m 95m ", order.toString());
	}

	@Test
	public void adapterAppendsEachRecordOfABatchOnce() {
		RecordSet shown = new RecordSet();
		shown.add(new Record("name", "Budva"));
		InfosActivity activity = Robolectric.buildActivity(InfosActivity.class).get();
		RecordSetAdapter adapter = new RecordSetAdapter(activity, shown, R.layout.cities_listing_item, new ListView(activity));
		RecordSet more = new RecordSet();
		more.add(new Record("name", "Bar"));
		// One shown record plus a batch of one must give exactly two rows.
		adapter.add(more);
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void imageRecordRetriesAFailedDownloadAndAViewKeepsItsLatestImage() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system choose a free port, read back below for the debug server address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The first answer is no image; then the logo
			byte[] body = asked.incrementAndGet() == 1 ? "busy".getBytes()
					: RecordRulesTest.class.getResourceAsStream("/server-data/logo.png").readAllBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		Global.setDebugServer("http://127.0.0.1:" + server.getAddress().getPort());
		// With invalid image data refused, the "busy" body fails to decode, so the first load
		// really fails.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Background work runs inline; idling the main looper then delivers each result to the
		// view.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).get();
			ImageView view = new ImageView(activity);
			view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			ImageRecord logo = new ImageRecord(activity, "http://mobileapp.example/me/files/logo.png", 0, 0, false, null, null);
			logo.showImage(view);
			shadowOf(Looper.getMainLooper()).idle();
			logo.showImage(view);
			shadowOf(Looper.getMainLooper()).idle();
			// Two requests show that the second showImage fetched again after the failure.
			assertEquals(2, asked.get());
			assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
			// The view is given another image, then the loaded logo again before that load ends
			BitmapDrawable shown = (BitmapDrawable) view.getDrawable();
			// This load on the same view is still pending when the logo is shown again; afterwards
			// the view must hold the same logo drawable.
			new ImageRecord(activity, "http://mobileapp.example/me/files/portrait.png", 0, 0, false, null, null).showImage(view);
			logo.showImage(view);
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(shown, view.getDrawable());
		} finally {
			// Cleared even when an assertion fails, so later tests don't inherit the debug server
			// or the open port.
			Global.setDebugServer(null);
			server.stop(0);
		}
	}
}
