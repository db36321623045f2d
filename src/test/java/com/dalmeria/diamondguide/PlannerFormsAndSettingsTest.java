/*
 * Drives the guide's screens end to end through the harness, seeding server rows before launch so
 * that they show up in the app, then asserting on the printed screen, recorded intents, posted
 * form messages and view backgrounds. The tests cover bookmarking into the trip planner and its
 * map, place maps with several markers, grouped important phones, info pages, the three forms,
 * language and radius settings, the global menu and the database admin screen.
 */
package com.dalmeria.diamondguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * The trip planner, place map, important phones, info pages, contact forms, settings, global menu
 * and database admin, each driven as a person does, on data set up on the server.
 */
public class PlannerFormsAndSettingsTest extends DriverTest {

	/** A new Budva restaurant beside the device, sent by the server. */
	private void putGrill() {
		// Id 3 comes back as the place_key of the place contact post, and the gps value is the
		// position the planner map's marker prints.
		driver.server.put("fine_dinings", row("id", "3", "name__en", "Harbour Grill", "is_translated__en", "1",
				"cms_city_id", "1", "gps_location", "42.2801,18.8451", "ordering", "0", "price_range", "2",
				"email", "grill@places.example", "logo", "http://mobileapp.example/me/files/logo.png", "is_active", "1"));
	}

	private int background(String id) {
		// Returns the resource id that the matching view's background drawable was created from,
		// read through Robolectric's shadow, so tests can compare it with R.drawable constants.
		return shadowOf(driver.find(id, 1).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tripPlannerListsBookmarkedPlaces() throws Exception {
		putGrill();
		launch();
		// Opened before any bookmark, the planner shows 0 rows and its empty text.
		String empty = run("menu Trip planner");
		assertTrue(empty, empty.contains("list#map_trip_planer_list: 0 rows"));
		assertTrue(empty, empty.contains("text#empty_text: Your trip planner is empty"));
		// Goes back to the cities, then opens Budva and its fine dining list, where the first item
		// is the seeded grill.
		run("back", "tap item 1", "tap fine_dining_category");
		String details = run("tap item 1");
		assertTrue(details, details.contains("text#@db_name: Harbour Grill"));
		run("tap add_to_planer");
		String planner = run("menu Trip planner");
		assertTrue(planner, planner.contains("list#map_trip_planer_list: 1 rows"));
		assertTrue(planner, planner.contains("text#@db_name: Harbour Grill"));
		assertTrue(planner, planner.contains("image#bookmark: ic_bookmark_active"));
		// Another place's name is absent, so only bookmarked places are listed.
		assertFalse(planner, planner.contains("Jadran Restaurant"));
		// Map view hides the list and draws the bookmark as marker 1 with map_pin4 at the row's
		// coordinates.
		String map = run("tap map_view_button");
		assertFalse(map, map.contains("list#map_trip_planer_list"));
		assertTrue(map, map.contains("marker 1: map_pin4 42.2801,18.8451"));
		// the bookmark asked every screen to reload: the planner reloads on coming back, twice
		run("tap list_view_button");
		// Two round trips to the details screen and back must each leave list view, the single row
		// and the map state (no route lines, one circle of radius 100 m) unchanged.
		for (int i = 0; i < 2; i++) {
			run("tap item 1");
			String reloaded = run("back");
			assertTrue(reloaded, reloaded.contains("text#map_view_button: Map") && reloaded.contains("list#map_trip_planer_list: 1 rows"));
			assertTrue(reloaded, reloaded.contains("marker 1: map_pin4 42.2801,18.8451\nroute lines: 0, circles: 1 (radius 100 m)"));
		}
	}

	@Test
	public void placeOnMapShowsEachOfItsMarkers() throws Exception {
		// Three semicolon-separated points, the last at 0.0,0.0; only two markers are expected, so
		// the zero point is not drawn, and the coordinates print without trailing zeros (42.2830
		// as 42.283).
		driver.server.put("shopping_markets", row("id", "1", "gps_location", "42.2830,18.8420;42.2950,18.8600;0.0,0.0"));
		launch();
		run("tap item 1", "tap shopping_category", "tap item 1");
		String map = run("tap go_to_map");
		assertTrue(map, map.startsWith("> tap go_to_map\n== MapsActivity MapsActivity::actionDetails"));
		assertTrue(map, map.contains("marker 1: map_pin3 42.283,18.842\nmarker 2: map_pin3 42.295,18.86\nroute"));
		// The camera latitude must fall inside the span of the two drawn markers, 42.283 to
		// 42.295, rather than being pulled toward the zero point.
		double lat = driver.map().getCameraTarget().latitude;
		assertTrue("camera " + lat, lat > 42.28 && lat < 42.30);
	}

	@Test
	public void importantPhonesGroupedAndDialled() throws Exception {
		driver.server.put("important_infos", row("id", "7", "name__en", "Harbour master", "is_translated__en", "1",
				"category_id", "3", "phone", "+382 33 999 111", "is_active", "1"));
		launch();
		String phones = run("menu Important phones");
		// The new row must print after the Tourist information heading and before Transport, which
		// places category 3 under the first heading.
		int tourist = phones.indexOf("text#@db_title: Tourist information"), transport = phones.indexOf("text#@db_title: Transport");
		int harbour = phones.indexOf("text#@db_name: Harbour master");
		assertTrue(phones, tourist >= 0 && tourist < harbour && harbour < transport);
		String dial = run("tap item 1");
		// The DIAL intent carries the stored phone with its spaces as the tel: value.
		assertTrue(dial, dial.contains("intent: android.intent.action.DIAL tel:+382 33 999 111"));
	}

	@Test
	public void infoButtonsLegendAndStaticPages() throws Exception {
		driver.server.put("texts", row("id", "2", "text__en", "<p>New terms apply.</p>"));
		launch();
		run("menu Info");
		// The legend opens a dialog holding the symbols control, and tapping symbols closes it.
		String legend = run("tap legend");
		assertTrue(legend, legend.contains("dialog:\n  control#symbols"));
		assertFalse(run("tap symbols").contains("dialog:"));
		String terms = run("tap terms");
		// Terms opens the static page with id 2, the id of the seeded texts row, and the web
		// view's printed text omits the <p> tags.
		assertTrue(terms, terms.contains("actionDiamondStatic(2)"));
		assertTrue(terms, terms.contains("text#@db_title: Terms\n  web#: New terms apply."));
		String privacy = run("back", "tap privacy");
		// Privacy still shows its own text, because only row 2 was replaced.
		assertTrue(privacy, privacy.contains("web#: We keep none of your data."));
	}

	@Test
	public void contactFormPostsAndRemembersSender() throws Exception {
		launch();
		run("menu Info", "tap contact_us", "type name_text_field Ann Lee", "type email_text_field ann@mail.example",
				"type message Hello there");
		String sent = run("tap send");
		assertTrue(sent, sent.contains("toast: Message sent"));
		List<Map<String, String>> messages = driver.server.messages();
		// Exactly one post, tagged "contact", carrying each typed field unchanged.
		assertEquals(1, messages.size());
		assertEquals("contact", messages.get(0).get("form"));
		assertEquals("Ann Lee", messages.get(0).get("name"));
		assertEquals("ann@mail.example", messages.get(0).get("email"));
		assertEquals("Hello there", messages.get(0).get("message"));
		String again = run("back", "tap contact_us");
		// Reopening the form fills in the remembered name and email.
		assertTrue(again, again.contains("edit#name_text_field: Ann Lee\n  edit#email_text_field: ann@mail.example"));
	}

	@Test
	public void placeContactFormPostsPlaceAndOpensMail() throws Exception {
		putGrill();
		launch();
		run("tap item 1", "tap fine_dining_category", "tap item 1");
		String form = run("tap email");
		assertTrue(form, form.contains("== EmailContactActivity"));
		run("type name_text_field Bo", "type email_text_field bo@mail.example", "type message Table for two?");
		assertTrue(run("tap send").contains("toast: Message sent"));
		Map<String, String> m = driver.server.messages().get(0);
		assertEquals("place_contact", m.get("form"));
		// place_key is the seeded row's id, 3.
		assertEquals("4", m.get("place_type"));
		assertEquals("3", m.get("place_key"));
		assertEquals("Table for two?", m.get("message"));
		String mail = run("tap top_container");
		// Tapping the top container starts a chooser wrapping a SEND intent titled Message.
		assertTrue(mail, mail.contains("intent: android.intent.action.CHOOSER [android.intent.action.SEND Message]"));
	}

	@Test
	public void getListedFormPostsPlaceWithCity() throws Exception {
		launch();
		run("tap item 2", "menu Info");
		String form = run("tap get_listed");
		// City 2 is Ulcinj, which get-listed puts in the location field and the post sends as
		// "location".
		assertTrue(form, form.contains("edit#location_text_field: Ulcinj"));
		run("type name_text_field Cy", "type email_text_field cy@mail.example", "type place_name_text_field Sea Bar",
				"type phone_text_field 067 123", "type message Please list us");
		assertTrue(run("tap send").contains("toast: Message sent"));
		Map<String, String> m = driver.server.messages().get(0);
		assertEquals("new_place_contact", m.get("form"));
		assertEquals("Ulcinj", m.get("location"));
		assertEquals("Sea Bar", m.get("place_name"));
		assertEquals("067 123", m.get("phone"));
	}

	@Test
	public void settingsSwitchLanguageAndStoreRadius() throws Exception {
		launch();
		// Settings are opened from the Around me map of the first city, so leaving them returns to
		// that map.
		run("tap item 1", "tap arround_me", "menu Settings");
		// The current language is marked by a middle_pressed background; choosing language3 gives
		// it down_pressed and turns language2 middle_inactive.
		assertEquals(R.drawable.info_list_bg_middle_pressed, background("language2"));
		run("tap language3");
		assertEquals(R.drawable.info_list_bg_down_pressed, background("language3"));
		assertEquals(R.drawable.info_list_bg_middle_inactive, background("language2"));
		String radius = run("seek radius_bar 1400");
		// Progress 1400 prints as 1 km 500 m, and the map circle below becomes 1500 m, so the
		// shown radius is the progress plus 100 m.
		assertTrue(radius, radius.contains("text#radius_main_value:  1 km 500 m "));
		// the map under the settings reloads with the new radius
		String map = run("back");
		assertTrue(map, map.contains("== MapsActivity") && map.contains("text#map_view_button") && map.contains("image#events_button"));
		// The wider radius brings in at least 14 markers.
		assertTrue(map, map.contains("marker 14: ") && map.contains("circles: 1 (radius 1500 m)"));
		// reloaded once: back from a place's details the map is as it was left
		run("marker 1", "tap details");
		String left = run("back");
		assertTrue(left, left.contains("== MapsActivity") && left.contains("(info window)"));
		String again = run("menu Settings");
		// The seek bar reopens at 1400, so the radius was stored.
		assertTrue(again, again.contains("seek#radius_bar: 1400"));
		String cities = run("menu Change city");
		// After choosing language3 the cities list shows the Cyrillic city name.
		assertTrue(cities, cities.contains("text#@db_name: Будва"));
	}

	@Test
	public void globalMenuAndHeader() throws Exception {
		launch();
		run("tap item 1");
		String open = run("tap global_menu_button");
		assertTrue(open, open.contains("text#menu_item_info: Info"));
		// The same button toggles the menu, so a second tap closes it.
		assertFalse(run("tap global_menu_button").contains("menu_item_info"));
		String phones = run("menu Important phones");
		assertTrue(phones, phones.contains("== ImportantPhonesActivity"));
		String categories = run("menu Change category");
		assertTrue(categories, categories.contains("== CityCategoriesActivity CityCategoriesActivity::actionIndex"));
		assertTrue(categories, categories.contains("text#main_title_city: Budva"));
		String share = run("tap share");
		assertTrue(share, share.contains("intent: android.intent.action.CHOOSER [android.intent.action.SEND Share this app"));
		run("tap rate");
		String contact = run("tap no");
		// Declining the rate prompt opens the contact screen's index action.
		assertTrue(contact, contact.contains("== ContactActivity ContactActivity::actionIndex()"));
		run("back", "tap fine_dining_category", "tap item 1");
		// symbols_container on a place's details opens the same legend dialog as the Info screen.
		assertTrue(run("tap symbols_container").contains("dialog:\n  control#symbols"));
		String cities = run("back", "tap main_logo");
		assertTrue(cities, cities.contains("== CitiesActivity"));
	}

	@Test
	public void databaseAdminBrowsesEditsAndDeletes() throws Exception {
		launch();
		// Opens the admin activity directly, and its first screen lists the tables.
		String tables = run("open DBAdmin DBAdmin");
		assertTrue(tables, tables.contains("text#: TABLES\n") && tables.contains("text#: texts ("));
		String texts = run("tap texts");
		assertTrue(texts, texts.contains("== DBAdmin DBAdmin::actionShow"));
		assertTrue(texts, texts.contains("text#: About") && texts.contains("text#: Privacy"));
		String field = run("tap Privacy");
		// Tapping a value opens its field details, with an editor and a SAVE button.
		assertTrue(field, field.contains("actionFieldDetails") && field.contains("edit#: Privacy\n  button#: SAVE (hint)"));
		run("type edit Privacy notice", "tap SAVE");
		String saved = run("back");
		assertTrue(saved, saved.contains("== DBAdmin DBAdmin::actionShow") && saved.contains("text#: Privacy notice "));
		run("menu Find", "type edit notice");
		String found = run("tap FIND");
		// Find marks the matching value in colour #FFB280, and no dialog appears.
		assertTrue(found, found.contains("text#: Privacy notice         (colour #FFB280)"));
		assertFalse(found, found.contains("dialog:"));
		String deleted = run("tap X");
		// Tapping X shows the delete toast and removes the About row, while the edited Privacy
		// notice row stays.
		assertTrue(deleted, deleted.contains("toast: Successuful deleted!"));
		assertFalse(deleted, deleted.contains("text#: About"));
		assertTrue(deleted, deleted.contains("text#: Privacy notice "));
	}
}
