/*
 * Robolectric tests that write rows through the CitiesModel and ImportantInfosModel save calls and
 * read them back with find or raw SQL, so each check sees what reached the tables. Values go in as
 * strings, longs, doubles or byte arrays, and names() turns the cities table into an "id=name"
 * list for comparison.
 */
package com.dalmeria.studio.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalmeria.diamondguide.models.CitiesModel;
import com.dalmeria.diamondguide.models.ImportantInfosModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SQLModel's localised select with its filters, saveAll's inserts and updates, save, and queries with arguments. */
@RunWith(RobolectricTestRunner.class)
public class SQLModelTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a city row with English and Russian names, a Russian translated flag and an active
	 * flag, all as strings.
	 */
	private static Record city(int id, String en, String ru, int translatedRu, int active) {
		Record r = new Record();
		r.put("id", "" + id);
		r.put("name__en", en);
		r.put("name__ru", ru);
		r.put("is_translated__ru", "" + translatedRu);
		r.put("is_active", "" + active);
		return r;
	}

	private static RecordSet set(Record... records) {
		RecordSet set = new RecordSet();
		for (Record r : records) {
			set.add(r);
		}
		return set;
	}

	private String names() {
		StringBuilder s = new StringBuilder();
		// Ordering by id keeps the string the same whatever order rows were saved in.
		for (Record r : new CitiesModel(context).query("SELECT `id`, `name__en` FROM `cities` ORDER BY `id`")) {
			s.append(r.get("id")).append('=').append(r.get("name__en")).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void findSelectsLocaleColumnOfTranslatedActiveRows() throws Exception {
		new CitiesModel(context).saveAll(set(city(1, "Budva", "Будва", 1, 1), city(2, "Bar", "Бар", 0, 1),
				city(3, "Kotor", "Котор", 1, 0)));
		// The locale is written before find so that "name" resolves against the Russian columns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("locale", "ru").commit();
		// Bar is not translated into Russian and Kotor is inactive, so only Budva is expected, its
		// name taken from name__ru.
		RecordSet found = new CitiesModel(context).find(new String[] { "id", "name" });
		assertEquals(1, found.size());
		assertEquals("1", found.get(0).get("id"));
		assertEquals("Будва", found.get(0).get("name"));
		// The "*" column list must map name to the locale column too.
		assertEquals("Будва", new CitiesModel(context).find(new String[] { "*" }).get(0).get("name"));
	}

	@Test
	public void saveAllInsertsNewIdsUpdatesKnownOnesAndKeepsQuotes() throws Exception {
		new CitiesModel(context).saveAll(set(city(1, "Budva", "", 1, 1), city(2, "Bar", "", 1, 1)));
		assertEquals("1=Budva 2=Bar", names());
		// A new row first and a known one last: the pending insert still runs.
		new CitiesModel(context).saveAll(set(city(3, "Cow's Bay", "", 1, 1), city(1, "Budva's", "", 1, 1)));
		// The apostrophes are stored as typed, and row 2, absent from this batch, stays.
		assertEquals("1=Budva's 2=Bar 3=Cow's Bay", names());
	}

	@Test
	public void saveAllKeepsLeadingZeroOfNewRowsText() throws Exception {
		Record police = new Record();
		police.put("id", "1");
		// Number-like text whose leading zero would be lost if it were stored as a number.
		police.put("phone", "020122");
		new ImportantInfosModel(context).saveAll(set(police));
		assertEquals("020122", new ImportantInfosModel(context).query("SELECT `phone` FROM `important_infos`").get(0).get("phone"));
	}

	@Test
	public void saveAllInsertsRowsOfOtherColumnsAndRowsWithBlobsOnce() throws Exception {
		Record bar = new Record();
		// Bar has only id and name__en, a column set unlike the others, and Kotor carries a blob;
		// all four rows must be inserted once each.
		bar.put("id", "2");
		bar.put("name__en", "Bar");
		Record kotor = city(3, "Kotor", "", 1, 1);
		kotor.put("image", new byte[] { 1, 2, 3 });
		new CitiesModel(context).saveAll(set(city(1, "Budva", "", 1, 1), bar, kotor, city(4, "Tivat", "", 1, 1)));
		assertEquals("1=Budva 2=Bar 3=Kotor 4=Tivat", names());
		Object image = new CitiesModel(context).query("SELECT `image` FROM `cities` WHERE `id` = 3").get(0).getObject("image");
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) image);
	}

	@Test
	public void saveTakesLongAndDoubleValues() throws Exception {
		Record r = city(5, "Herceg Novi", "", 1, 1);
		// A Long and a Double rather than strings; both read back as the text "7" and "42.45".
		r.put("ordering", 7L);
		r.put("gps_location", 42.45d);
		new CitiesModel(context).save(r);
		Record saved = new CitiesModel(context).query("SELECT `ordering`, `gps_location` FROM `cities` WHERE `id` = 5").get(0);
		assertEquals("7", saved.get("ordering"));
		assertEquals("42.45", saved.get("gps_location"));
	}

	@Test
	public void queryBindsTextAndNumberArguments() throws Exception {
		new CitiesModel(context).saveAll(set(city(1, "Budva", "", 1, 1), city(2, "Bar", "", 1, 1)));
		CitiesModel model = new CitiesModel(context);
		// querySingle binds a String argument and returns one record; query below binds an int.
		assertEquals("2", model.querySingle("SELECT `id` FROM `cities` WHERE `name__en` = ?", "Bar").get("id"));
		assertEquals("Budva", model.query("SELECT `name__en` FROM `cities` WHERE `id` = ?", 1).get(0).get("name__en"));
	}
}
