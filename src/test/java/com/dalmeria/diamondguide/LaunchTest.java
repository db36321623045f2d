/*
 * Checks the first launch: the language picker, the English button leading to the cities list, and
 * an action triggered with a null argument, whose started intent carries no "_action" extra.
 */
package com.dalmeria.diamondguide;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalmeria.studio.DalmeriaActivity;

import org.junit.Test;

public class LaunchTest extends DriverTest {

	@Test
	public void firstRunAsksLanguageThenShowsCities() throws Exception {
		// Launches without tapping a language, so the picker screen is what gets printed.
		driver.launch();
		String screen = driver.screen();
		assertTrue(screen, screen.contains("button#home_lang_en: English"));
		String cities = run("tap home_lang_en");
		assertTrue(cities, cities.startsWith("> tap home_lang_en\n== CitiesActivity"));
		assertTrue(cities, cities.contains("text#@db_name: Budva"));
	}

	@Test
	public void actionWithANullArgumentIsNotDispatched() throws Exception {
		launch();
		DalmeriaActivity cities = (DalmeriaActivity) driver.top();
		// The cast gives the null argument a String type for the call.
		cities.triggerAction(ContactActivity.class, "Index", (String) null);
		assertNull(shadowOf(cities).getNextStartedActivity().getStringExtra("_action"));
	}
}
