package com.dalmeria.studio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.dalmeria.diamondguide.IndexActivity;
import com.dalmeria.studio.DalmeriaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Record and RecordSet rules the screens use: isEmpty, removeHTML, sort and binding onto a layout. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

	@Test
	public void isEmptyTreatsZeroFalseAndBlankAsEmpty() {
		Record r = new Record("zero", "0", "float", "0.0", "no", "false", "blank", "  ", "int", 0,
				"one", "1", "text", "no", "zeros", "00");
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
		assertEquals("Fish & chips\ndaily\n\n\n - one end", r.removeHTML("d"));
		assertEquals("Fish & chips\ndaily\n\n\n - one end", r.getObject("d"));
		assertEquals(5, r.removeHTML("n"));
	}

	@Test
	public void dateFieldShowsItsOwnMonthOnADatePicker() {
		DalmeriaActivity activity = Robolectric.buildActivity(IndexActivity.class).get();
		LinearLayout layout = new LinearLayout(activity);
		DatePicker picker = new DatePicker(activity);
		picker.setTag("db_day");
		layout.addView(picker);
		activity.applyRecordOnLayout(new Record("day", "2024-12-24"), layout);
		assertEquals("2024-11-24", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
	}

	@Test
	public void sortOrdersByTextOfField() {
		RecordSet set = new RecordSet();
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
}
