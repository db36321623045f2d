/*
 * Drives the app end to end as a person would, against rows placed on the server replacement. Each
 * test changes server rows or device state, launches, runs commands and checks substrings of the
 * printed screen text. In that text an entry reads kind#id: value, an id from a view's String tag
 * is prefixed with '@', and list rows are indented under 'row n:'. Rows put before launch() are
 * expected on the first screen. The search test puts rows after launch and expects them only after
 * the search command.
 */
package com.dalmeria.diamondguide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.dalmeria.studio.Global;

import org.junit.Test;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Browsing, from the first launch with no data and no network to the map around the device, driven
 * as a person does, on rows set up on the server.
 */
public class BrowseJobsTest extends DriverTest {

	/** A fine dining place of Budva (city 1). */
	private static Map<String, String> dining(String id, String name, String gps) {
		// Builds a complete active fine_dinings row in city 1, so the listing, details and map
		// tests vary only id, name and GPS, given as "lat,lng".
		return row("id", id, "name__en", name, "is_translated__en", "1", "address__en", "Harbour 7",
				"description__en", "Grilled fish.", "cms_city_id", "1", "gps_location", gps, "price_range", "2",
				"logo", "http://mobileapp.example/me/files/logo.png", "is_active", "1");
	}

	/**
	 * Every part must be a substring of the screen; the failure message carries the whole screen,
	 * so a failing check shows what was printed.
	 */
	private static void has(String screen, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in\n" + screen, screen.contains(part));
		}
	}

	@Test
	public void noDataNoNetworkDialogExitClosesApp() throws Exception {
		// Set before the first launch, so the app starts with no network and is expected to open a
		// dialog offering exit instead of a list.
		Global.setDebugNetworkConnection(Global.NETWORK_NONE);
		String dialog = launch();
		has(dialog, "dialog:", "exit");
		// top() is null only when the driver's activity stack is empty, so tapping exit must have
		// finished every activity.
		assertTrue(run("tap exit"), driver.top() == null);
	}

	@Test
	public void searchKeySyncsChangesIntoScreen() throws Exception {
		launch();
		// Both changes are made after launch: city 2 is renamed and city 3 deleted, and the search
		// key must bring the rename in and drop Podgorica from the list.
		driver.server.put("cities", row("id", "2", "name__en", "Ulcinj Riviera"));
		driver.server.delete("cities", 3);
		String cities = run("search");
		has(cities, "== CitiesActivity", "text#@db_name: Ulcinj Riviera");
		assertFalse(cities, cities.contains("Podgorica"));
	}

	@Test
	public void nearestCityPinnedAndTapOpensIt() throws Exception {
		// Kotor sits exactly at the device location, so it is the nearest coastal city and must
		// carry the pin instead of Budva; the coast list then has 4 rows and item 1 opens Kotor.
		driver.server.put("cities", row("id", "7", "name__en", "Kotor", "is_translated__en", "1", "city_type",
				"coast", "gps_location", Driver.LAT + "," + Driver.LNG, "ordering", "0", "is_active", "1"));
		String cities = launch();
		has(cities, "list#list_coast_cities: 4 rows",
				"image#@db_pin_for_closest_left: my_location_left\n      text#@db_name: Kotor\n",
				"list#list_continental_cities: 2 rows", "text#@db_name: Zabljak");
		// The pin line is matched together with the name line after it, so this checks that Budva
		// no longer has the pin.
		assertFalse(cities, cities.contains("my_location_left\n      text#@db_name: Budva"));
		has(run("tap item 1"), "== CityCategoriesActivity", "text#main_title_city: Kotor");
	}

	@Test
	public void categoriesGreyEmptyOnesAndEntertainmentDialog() throws Exception {
		// Removing the only service and adding a spa in city 1 swap the two category images:
		// services shows its empty image, health its normal one.
		driver.server.delete("services", 1);
		driver.server.put("health_and_beauties", row("id", "2", "name__en", "Spa", "is_translated__en", "1",
				"cms_city_id", "1", "gps_location", "42.28,18.84", "is_active", "1"));
		launch();
		String city = run("tap item 1");
		has(city, "image#services_image: category_services_empty", "image#health_image: bg_loc_ic_health",
				"text#main_title_about_city: About the city");
		String dialog = run("tap entertainment_category");
		has(dialog, "dialog:", "control#cafe", "control#bars");
		// The entertainment dialog must offer cafe and bars but not night_life.
		assertFalse(dialog, dialog.contains("control#night_life"));
		has(run("tap cafe"), "actionShowListing", "text#@db_name: Mozart Cafe");
	}

	@Test
	public void listingShowsNewPlaceWithLogo() throws Exception {
		// Sea Horse joins the existing fine dining row, so the category list is expected to hold 2
		// rows, and its first row to be Sea Horse.
		driver.server.put("fine_dinings", dining("3", "Sea Horse", "42.2800,18.8450"));
		launch();
		run("tap item 1");
		String list = run("tap fine_dining_category");
		has(list, "list#city_category_list: 2 rows", "text#@db_name: Sea Horse", "Grilled fish.",
				"image#@db_logo_image: image 120x96");
		has(run("tap item 1"), "actionDetails", "text#@db_name: Sea Horse");
	}

	@Test
	public void detailsBookmarkPhonesAndWeb() throws Exception {
		// This put names only id and website. The details still show row 1's name, address and
		// phones, so only the website of the existing row changes.
		driver.server.put("fine_dinings", row("id", "1", "website", "http://sea.places.example"));
		launch();
		run("tap item 1", "tap fine_dining_category");
		String details = run("tap item 1");
		has(details, "text#@db_name: Jadran Restaurant", "text#@db_address: Seafront bb", "web#: Fish and sea food.",
				"image#add_to_planer: ic_bookmark_small_inactive");
		has(run("tap add_to_planer"), "image#add_to_planer: ic_bookmark_small_active");
		// The web button starts an intent outside the app package, which the driver does not open
		// but records as an "intent:" line.
		has(run("tap web"), "intent: android.intent.action.VIEW http://sea.places.example");
		has(run("tap phone"), "dialog:", "+382 33 451 028", "+382 67 111 222", "+382 69 333 444");
	}

	@Test
	public void aboutCityInfoAndSightseeing() throws Exception {
		driver.server.put("cities", row("id", "1", "info__en", "Tourist info: 033 999"));
		// A third sightseeing is added to city 1, and the about screen must show it among 3 rows.
		driver.server.put("sightseeings", row("id", "3", "name__en", "Citadel", "is_translated__en", "1",
				"cms_city_id", "1", "gps_location", "42.27,18.83", "ordering", "0", "is_active", "1"));
		launch();
		run("tap item 1");
		String about = run("tap main_title_about_city");
		has(about, "== AboutCityActivity", "text#@db_info: Tourist info: 033 999",
				"web#city_description: Budva is a town on the coast.", "list#city_sightseeing_list: 3 rows",
				"text#@db_name: Citadel", "image#image: image");
		has(run("tap item 1"), "actionDetails", "text#@db_name: Citadel");
	}

	@Test
	public void galleryShowsAtMostSixImages() throws Exception {
		// Six uploads, ids 5 to 10, are attached to fine dining 1's gallery, and the counter must
		// read 1/6, then 2/6 after a left swipe.
		for (int i = 5; i <= 10; i++) {
			driver.server.put("uploads", row("id", "" + i, "table", "fine_dinings", "association", "gallery",
					"file", "http://mobileapp.example/me/files/portrait.png", "ordering", "" + i, "foreign_key", "1"));
		}
		launch();
		run("tap item 1", "tap fine_dining_category", "tap item 1");
		String gallery = run("tap image_container");
		has(gallery, "== GalleryActivity", "text#count_of: 1/6", "image#image: image");
		has(run("swipe gallery_view left"), "text#count_of: 2/6");
	}

	@Test
	public void aroundMeMarkerAndInfoWindow() throws Exception {
		// Placed away from the other places, at 42.31,18.91, so its marker can be picked out of
		// the screen text by its position.
		driver.server.put("fine_dinings", dining("3", "Sea Horse", "42.3100,18.9100"));
		launch();
		String map = run("tap arround_me");
		has(map, "== MapsActivity", "circles: 1");
		// The regex takes the 1-based marker number from the screen, and the "marker" command
		// clicks that marker to open its info window.
		Matcher m = Pattern.compile("marker (\\d+): map_pin4 42.31,18.91\n").matcher(map);
		assertTrue(map, m.find());
		String info = run("marker " + m.group(1));
		has(info, "info window:", "text#@db_name: Sea Horse", "text#details: Details");
		has(run("tap details"), "actionDetails", "text#@db_name: Sea Horse");
	}

	@Test
	public void aroundMeOnCdmaPhoneListsNearestFirst() throws Exception {
		// Replaces the GSM cell the Driver sets up with a CDMA one; the map is still expected to
		// open with its markers and one circle.
		shadowOf((TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCellLocation(new CdmaCellLocation());
		driver.server.put("fine_dinings", dining("3", "Sea Horse", "42.2805,18.8450"));
		launch();
		has(run("tap arround_me"), "== MapsActivity", "marker 15: map_pin11 42.289,18.844", "circles: 1");
		// Sea Horse lies 0.0005 degrees of latitude north of the device (42.2800 to 42.2805, same
		// longitude), about 111 km per degree times 0.0005, so roughly 55 m, the nearest place.
		String list = run("tap list_view_button");
		// 55 m comes before 198 m, though "55m" sorts after "198m" as text
		has(list, "row 1:\n      control#item (none)\n      image#@db_logo_image: image 80x80\n"
				+ "      text#@db_category_name: Fine dining\n      text#@db_name: Sea Horse\n");
	}
}
