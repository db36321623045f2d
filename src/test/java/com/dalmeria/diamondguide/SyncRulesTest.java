/*
 * Runs Synchronization through a Sync subclass against the stub server, checking what each outcome
 * does to the stored last-sync time, the local tables and the callbacks. setUp redirects Global to
 * the stub, sets the network to wifi and installs an IndexActivity as Global.context before any
 * sync runs. Each run calls execute(true) and then postExecute and records the callback names in
 * calls, so a test can assert both the changed flag and exactly which outcome fired. Tests change
 * the stub's rows, app version, cache depth or forced time, or turn the network off, to reach each
 * branch.
 */
package com.dalmeria.diamondguide;

import static com.dalmeria.diamondguide.DriverTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.dalmeria.diamondguide.models.CitiesModel;
import com.dalmeria.diamondguide.models.EventsModel;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.Synchronization;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Synchronization's rules and branches, run against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

	/**
	 * A new stub per test, stopped in tearDown.
	 */
	private ServerStub server;
	private DalmeriaActivity activity;
	/** The outcome callbacks the last sync's postExecute called. */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = ServerStub.start();
		Global.setDebugServer(server.url());
		Global.setDebugNetworkConnection(Global.NETWORK_WIFI);
		// get() returns the activity without running its lifecycle; it serves only as a context
		// and a callback target.
		activity = Robolectric.buildActivity(IndexActivity.class).get();
		// Synchronization and the models are handed the activity through Global.context.
		Global.context = activity;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A Sync whose outcome callbacks are recorded. */
	private Sync sync(String forceTime) {
		// Each overridden callback appends one string, including the total, error code or version
		// details where present, so assertions can compare the exact sequence.
		Sync sync = new Sync(activity) {
			@Override protected void onUnknownException(DalmeriaActivity c, boolean m, Exception e) { calls.add("unknown"); }
			@Override protected void onSuccess(DalmeriaActivity c, boolean m, String msg, Integer total) { calls.add("success " + total); }
			@Override protected void onNetworkError() { calls.add("network"); }
			@Override protected void onMetaError(DalmeriaActivity c, boolean m, Integer code, Exception e) { calls.add("meta " + code); }
			@Override protected void onAppversionMissmatch(DalmeriaActivity c, boolean m, Integer n, String msg, boolean force, Exception e) {
				calls.add("appversion " + n + " " + msg + " " + force);
			}
		};
		// A non-null forced time is sent with the sync; the invalid value used below makes the
		// stub answer with ERROR_TIME.
		sync.forceTime = forceTime;
		return sync;
	}

	/** Runs a manual sync and its postExecute; returns whether there were changes. */
	private boolean run(String forceTime) {
		// Cleared first so that calls holds only this run's callbacks.
		calls.clear();
		Sync sync = sync(forceTime);
		boolean changed = sync.execute(true);
		// The callbacks fire only in postExecute, so execute's result is read before them.
		sync.postExecute();
		return changed;
	}

	private String lastSync() {
		// Null until a sync succeeds, which the error tests use to prove that nothing was stored.
		return PreferenceManager.getDefaultSharedPreferences(activity).getString(Synchronization.PREF_LAST_SYNC, null);
	}

	private String city(int id) {
		// Returns null when the row is absent, for a deleted city or a table never filled.
		RecordSet rows = new CitiesModel(activity).query("SELECT `name__en` FROM `cities` WHERE `id` = " + id);
		return rows.isEmpty() ? null : rows.get(0).get("name__en");
	}

	@Test
	public void secondSyncAsksOnlyNewerChangesAndAppliesDeletes() throws Exception {
		assertTrue(run(null));
		assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).startsWith("success "));
		String first = lastSync();
		// The stored time is 14 digits.
		assertTrue(first, first.matches("[0-9]{14}"));
		assertEquals("Budva", city(1));
		// A local edit survives: the second sync does not send the unchanged row again.
		new CitiesModel(activity).query("UPDATE `cities` SET `name__en` = 'Local' WHERE `id` = 2");
		server.put("cities", row("id", "3", "name__en", "Podgorica City"));
		server.delete("cities", 1);
		assertTrue(run(null));
		// A total of 2: one put and one delete came down, and row 2, edited only locally, was not
		// resent.
		assertEquals("[success 2]", calls.toString());
		assertEquals("Local", city(2));
		assertEquals("Podgorica City", city(3));
		assertNull(city(1));
		assertFalse(run(null));
		// A third sync with nothing new returns false and reports a total of 0.
		assertEquals("[success 0]", calls.toString());
	}

	@Test
	public void metaErrorKeepsTimeAndAppliesNothing() {
		// A rejected time returns false, stores no time and writes no rows.
		assertFalse(run("2025-13-45 99:99:99"));
		assertEquals("[meta " + ServerStub.ERROR_TIME + "]", calls.toString());
		assertNull(lastSync());
		assertNull(city(1));
	}

	@Test
	public void failedSaveKeepsTimeAndTheSameSyncReportsItsNextRunAlone() throws Exception {
		// The same Sync object is reused after its meta error to show that the failure does not
		// carry into its next run.
		Sync sync = sync("2025-13-45 99:99:99");
		sync.execute(true);
		sync.postExecute();
		assertEquals("[meta " + ServerStub.ERROR_TIME + "]", calls.toString());
		calls.clear();
		sync.forceTime = null;
		assertTrue(sync.execute(true));
		sync.postExecute();
		// Exactly one callback, the success, so the earlier meta error is not reported again.
		assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).startsWith("success "));
		String first = lastSync();
		// a field the table does not have fails the save: the changes stay to be fetched again
		server.put("cities", row("id", "3", "name__en", "Podgorica City", "population", "200000"));
		assertFalse(run(null));
		assertEquals("[unknown]", calls.toString());
		// The save failure leaves the last-sync time as it was, so the next sync asks for the same
		// changes.
		assertEquals(first, lastSync());
	}

	@Test
	public void appVersionForcedStopsSyncOptionalStillSyncs() {
		// A second argument of 1 makes the update forced: the sync stops, with nothing stored or
		// applied.
		server.appVersion(99, 1, "Update now");
		assertFalse(run(null));
		assertEquals("[appversion 99 Update now true]", calls.toString());
		assertNull(lastSync());
		assertNull(city(1));
		// With 0 the version callback still fires, but the sync goes on and applies the data.
		server.appVersion(99, 0, "Update soon");
		assertTrue(run(null));
		assertEquals("[appversion 99 Update soon false]", calls.toString());
		assertEquals("Budva", city(1));
		assertTrue(lastSync() != null);
	}

	@Test
	public void networkErrorBranch() {
		Global.setDebugNetworkConnection(Global.NETWORK_NONE);
		assertFalse(run(null));
		// Only the first callback is checked.
		assertEquals("network", calls.get(0));
		assertNull(lastSync());
	}

	@Test
	public void tableWithNoModelIsSkippedOthersApplied() {
		// A table without a model is skipped, and the rest still apply and the time is stored.
		server.put("weather", row("id", "1", "degrees", "30"));
		assertTrue(run(null));
		assertTrue(calls.toString(), calls.get(0).startsWith("success"));
		assertEquals("Budva", city(1));
		assertTrue(lastSync() != null);
	}

	@Test
	public void cacheDepthTruncatesTableToNewestRows() {
		// With a cache depth of 1 for events, only the row with id 2 remains.
		server.cache("events", 1);
		assertTrue(run(null));
		RecordSet ids = new EventsModel(activity).query("SELECT `id` FROM `events`");
		assertEquals(1, ids.size());
		assertEquals("2", ids.get(0).get("id"));
	}
}
