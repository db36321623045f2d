package com.dalmeria.diamondguide;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends DriverTest {

	@Test
	public void firstRunAsksLanguageThenShowsCities() throws Exception {
		driver.launch();
		String screen = driver.screen();
		assertTrue(screen, screen.contains("button#home_lang_en: English"));
		String cities = run("tap home_lang_en");
		assertTrue(cities, cities.startsWith("> tap home_lang_en\n== CitiesActivity"));
		assertTrue(cities, cities.contains("text#@db_name: Budva"));
	}
}
