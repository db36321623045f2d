/*
 * Checks, through the Driver, which city gets the nearest-city pin as the device location moves,
 * and how event dates and month names are printed.
 */
package com.dalmeria.diamondguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The nearest city in CitiesActivity and the event dates of CityCategoriesActivity. */
public class CityRulesTest extends DriverTest {

	/**
	 * The pin line directly followed by the city's name line, so a match ties the pin to that row.
	 */
	private static String pinned(String city) {
		return "image#@db_pin_for_closest_left: my_location_left\n      text#@db_name: " + city + "\n";
	}

	@Test
	public void nearestCityWithin30kmIsMarked() throws Exception {
		// Budva is 25 km from the device, Ulcinj (moved) 13 km.
		driver.locate(42.28, 18.54);
		driver.server.put("cities", row("id", "2", "gps_location", "42.40,18.54"));
		String cities = launch();
		assertTrue(cities, cities.contains(pinned("Ulcinj")));
		// Splitting on the pin's name yields one more piece than there are matches, e.g. one pin
		// gives 2 pieces, so exactly one city is pinned.
		assertEquals(cities, 1, cities.split("my_location_left").length - 1);
	}

	@Test
	public void noCityWithin30kmNoneMarked() throws Exception {
		// Budva, the nearest, is 31 km away.
		driver.locate(42.28, 18.46);
		String cities = launch();
		assertTrue(cities, cities.contains("text#@db_name: Budva"));
		assertTrue(cities, !cities.contains("my_location_left"));
	}

	@Test
	public void eventDatesAndMonthNamesPerLanguage() throws Exception {
		// An empty end_date should print only the start day and month, as the Fair line checks.
		driver.server.put("events", row("id", "3", "name__en", "Fair", "is_translated__en", "1", "cms_city_id", "1",
				"start_date", "2025-12-01", "end_date", "", "is_active", "1"));
		launch();
		String events = run("tap item 1", "tap events_category");
		assertTrue(events, events.contains("text#@db_name: Summer festival\n      text#: 10.jul - 20.aug\n"));
		assertTrue(events, events.contains("text#@db_name: Concert\n      text#: 05.sep\n"));
		assertTrue(events, events.contains("text#@db_name: Fair\n      text#: 01.dec\n"));
		CityCategoriesActivity activity = (CityCategoriesActivity) driver.top();
		// Month names follow the activity's locale, and both "08" and "1" are accepted as month
		// numbers.
		activity.setLocale("me");
		assertEquals("avg", activity.getMonthName("08"));
		assertEquals("jan", activity.getMonthName("1"));
		activity.setLocale("ru");
		assertEquals("\u0430\u0432\u0433", activity.getMonthName("08"));
		assertEquals("\u0441\u0435\u043d\u0442", activity.getMonthName("09"));
	}
}
