/*
 * Runs an incremental download of table changes from a remote XML feed and writes them into local
 * SQL models. A subclass fills in URL and related members in setup() and registers models with
 * addTableModel. execute() checks the preconditions, builds the request from the last stored sync
 * time, reads the response into SynchronizationTable and SynchronizationRecord objects, and
 * applies them to the matching models. Failures are not thrown to the caller; they are recorded in
 * exception and postTrigger, so postExecute() must be called after execute() to fire exactly one
 * of the abstract result callbacks.
 */
package com.dalmeria.studio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.SQLModel;
import com.dalmeria.studio.data.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Subclasses supply setup() and the result callbacks. execute() and postExecute() share state
 * through instance fields such as root, meta, message and totalRecords, so a single instance
 * should not run two syncs at once.
 */
public abstract class Synchronization extends XMLNode {
	// Initialize defined preferences keys
	public static final String PREF_LAST_SYNC = "last_sync";
	public static final String PREF_AUTO_SYNC = "auto_sync";

	/**
	 * The flag is static, so it blocks overlapping runs across every instance in the process, not
	 * just this one; every return path in execute() clears it again.
	 */
	private static volatile boolean inProgress = false;

	/**
	 * Set to false when the app version cannot be read or when setup() leaves URL null; execute()
	 * then fails with an exception before any network access.
	 */
	private boolean validConfiguration = true;

	// Internal status tracking variables
	private Exception exception;
	/**
	 * Holds one of "UnknownException", "MetaErrorException" or "AppVersionException".
	 * postExecute() fires onSuccess only while it is null.
	 */
	private String postTrigger;

	// Main members
	public DalmeriaActivity context;
	/**
	 * Keyed by model.table, so adding a second model for the same table replaces the first; feed
	 * tables with no entry here are skipped with a warning.
	 */
	protected HashMap<String, SQLModel> tableModels = new HashMap<String, SQLModel>();
	protected ArrayList<SynchronizationTable> tables = new ArrayList<SynchronizationTable>();

	// Required members
	public String defTime = "19700101000000";
	/**
	 * forceTime, when set, takes precedence over the stored last_sync value; defTime is used only
	 * when neither is available.
	 */
	public String forceTime = null;
	public String URL;
	public Integer appVersion;

	/**
	 * Called from the constructor after context is assigned and before the URL check, so it must
	 * assign URL.
	 */
	protected abstract void setup();

	protected abstract void onNetworkError();

	protected abstract void onUnknownException(DalmeriaActivity context,
			boolean manual, Exception exception);

	protected abstract void onMetaError(DalmeriaActivity context,
			boolean manual, Integer errorCode, Exception exception);

	protected abstract void onAppversionMissmatch(DalmeriaActivity context,
			boolean manual, Integer appversionNumber, String message,
			boolean force, Exception exception);

	protected abstract void onSuccess(DalmeriaActivity context, boolean manual,
			String message, Integer totalRecords);

	/**
	 * Reads the installed versionCode for comparison with the feed's appversion node, then runs
	 * setup(); problems only mark the configuration invalid and are reported on the next
	 * execute().
	 */
	public Synchronization(DalmeriaActivity context) {
		// retrieve Appversion
		try {
			appVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Synchronization",
					"Error reading application version from package manager");
			e.printStackTrace();
			this.validConfiguration = false;
		}

		this.context = context;
		// Run implemented setup
		this.setup();
		// Just check that the URL is defined
		if (this.URL == null) {
			this.validConfiguration = false;
			Log.e("Synchronization", "Required member 'URL' not defined.");
		}
	}

	/** Main synchronization query, returns true if there is any data to sync */
	public boolean execute(boolean manual) {
		// Stored before the busy check so that postExecute() reports the mode of this call.
		this.manual = manual;

		// Test-and-set under the class lock, so only one caller can see false and claim the run;
		// the others return false at once.
		synchronized (Synchronization.class) {
			if (inProgress) {
				return false;
			} else {
				inProgress = true;
			}
		}
		// A run reports only its own outcome
		this.exception = null;
		this.postTrigger = null;

		// Automatic runs respect the auto_sync preference, which defaults to true when unset;
		// manual runs ignore it.
		if (!manual) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this.context);
			if (!settings.getBoolean(Synchronization.PREF_AUTO_SYNC, true)) {
				inProgress = false;
				return false;
			}
		}

		try {
			if (!this.validConfiguration) {
				throw new Exception(
						"Configuration is not valid, please set all following members: URL, defTime and appVersion");
			}

			// A missing or too weak connection ends the run quietly, with no postTrigger set.
			if (!this.testNetworkConnection(manual)) {
				inProgress = false;
				return false;
			}

			// Load preferences
			String addressTime;
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this.context);
			if (forceTime != null) {
				addressTime = forceTime;
			} else {
				addressTime = settings.getString(PREF_LAST_SYNC, defTime);
			}
			// Clear from non-digit character so the date string complies with
			// the API
			addressTime = addressTime.replaceAll("[^0-9]", "");
			// matches() must cover the whole string, so exactly 14 digits pass: "1970-01-01
			// 00:00:00" becomes "19700101000000" and passes, while a value with 12 or 15 digits
			// fails.
			if (!addressTime.matches("^[0-9]{14}")) {
				throw new Exception("Supplied time is not in the valid format");
			}

			String address = URL + "/time:" + addressTime;
			XMLNode response = RemoteContent.readXML(address);
			Log.v("Synchronization", "Reading synchronization info");
			// Fills root, meta and appversion, which postExecute() and getMeta() read later; it
			// throws on a meta error or a forced update, so those cases go to the catch blocks.
			boolean basicRead = this.readBasic(response);
			if (basicRead) {
				String newTime;

				// Sync time, useful for debugging
				newTime = root.read("sync/time");
				Log.v("Synchronization", "\tSynchronized at: " + newTime);

				// Get total count
				totalRecords = root.readAsInt("sync/changes");
				Log.v("Synchronization", "\tTotal records: " + totalRecords);

				// Message
				message = root.read("message");
				if (message == null || message.equals("")) {
					Log.v("Synchronization", "\tNo message from the feed");
				} else {
					Log.v("Synchronization", "\tMessage: " + message);
				}

				SynchronizationTable stable;
				ArrayList<XMLNode> xtables = root.getChildren("sync/data/table");
				// Clears the previous run's tables so that getTables() reflects only this
				// response.
				tables.clear();
				Iterator iterator = xtables.iterator();
				while (iterator.hasNext()) {
					XMLNode xtable = (XMLNode) iterator.next();
					stable = new SynchronizationTable(xtable.read("name"),
							xtable.readAsInt("cache"),
							xtable.getChildren("records/record"));
					tables.add(stable);
				}
				Log.v("Synchronization", "-------------------");

				// Loop through tables
				this.apply();
				
				// Save the time of this synchronization so that only differences
				// will be loaded next time
				SharedPreferences.Editor editor = settings.edit();
				// The new time is written only after apply() has returned, so a run that throws
				// keeps the old time and asks for the same changes again next time.
				editor.putString(PREF_LAST_SYNC, newTime);
				editor.commit();

				// The result comes from the feed's sync/changes count, not from the number of
				// records that were applied.
				inProgress = false;
				// return true if there are any new records
				return (totalRecords > 0);
			}
		} catch (MetaErrorException me) {
			// The specific exceptions are caught before the generic one so that each sets its own
			// trigger; the RuntimeException thrown by a failing table lands in the generic branch.
			this.exception = me;
			this.postTrigger = "MetaErrorException";
		} catch (AppVersionException ae) {
			this.postTrigger = "AppVersionException";
			this.exception = ae;
		} catch (Exception e) {
			this.exception = e;
			this.postTrigger = "UnknownException";
			Log.e("Synchronization", e.toString() + ": " + e.getMessage());
			e.printStackTrace();
		}

		// Reached after any caught exception; it also covers a false result from readBasic.
		inProgress = false;

		return false;
	}

	private boolean manual;

	private int totalRecords;
	private XMLNode appversion;
	private XMLNode meta;
	private XMLNode root;
	private String message;

	/**
	 * Valid only after an execute() has reached readBasic, because meta is assigned there.
	 */
	public String getMeta(String member) {
		return this.meta.read(member);
	}

	/**
	 * Returns true whenever it does not throw. A newer but optional app version does not stop the
	 * sync; it only sets postTrigger, so postExecute() later reports the version mismatch instead
	 * of success.
	 */
	private boolean readBasic(XMLNode response) throws NullPointerException,
			MetaErrorException, AppVersionException {
		root = response.getChild("root");

		// Check for error, i.e. session invalid
		meta = root.getChild("meta");
		// A present error element ends the run, and postExecute() reads the same element again to
		// get the code it reports.
		if (meta.read("error") != null) {
			// throw there is an error in the meta tag
			throw new MetaErrorException(meta.readAsInt("error"));
		} else if (meta.read("ip") != null) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this.context);
			// When there is no error, the ip value from meta is saved under the "myIp" preference.
			settings.edit().putString("myIp", meta.read("ip")).commit();
		}

		// Read application version
		appversion = root.getChild("appversion");
		// The update counts as forced when the force element is greater than 0.
		if (appversion.readAsInt("number") > this.appVersion) {
			boolean forceUpdate = false;
			if (appversion.readAsInt("force") > 0) {
				forceUpdate = true;
			}

			if (forceUpdate) {
				throw new AppVersionException(
						appversion.readAsInt("number"),
						appversion.read("message"));
			} else {
				postTrigger = "AppVersionException";
			}
		}

		return true;
	}

	public abstract boolean sync(boolean manual, CallbackListener listener);

	// Insert a table handler
	public void addTableModel(SQLModel model) {
		// Models must be added before execute(), because apply() looks them up by the table name
		// sent in the feed.
		this.tableModels.put(model.table, model);
	}

	/**
	 * Calls onNetworkError only for a manual run with no connection. Since && binds tighter than
	 * ||, a manual run passes at NETWORK_MOBILE or above, and any run passes at NETWORK_WIFI or
	 * above.
	 */
	private boolean testNetworkConnection(boolean manual) {
		Integer availableConnection = Global.getNetworkConnection();

		// Test network status
		if (manual && availableConnection == Global.NETWORK_NONE) {
			Log.v("Synchronization",
					"No internet connection for manual synchronization");
			this.onNetworkError();
		}

		// Manual synchronization accepts any connection, automatic requires
		// a connection level of at least 2
		return (manual && availableConnection >= Global.NETWORK_MOBILE
				|| availableConnection >= Global.NETWORK_WIFI);
	}

	/**
	 * Applies tables in feed order and logs each table's record count; a table without a
	 * registered model is skipped without failing the run.
	 */
	private void apply() {
		SynchronizationTable stable;

		String tableName;
		SQLModel tableModel;
		for (int i = 0; i < tables.size(); i++) {
			stable = tables.get(i);
			tableName = stable.getName();
			tableModel = tableModels.get(tableName);

			if (tableModel != null) {
				// Run synchronization
				Integer total = stable.synchronize(tableModel);
				Log.v("Synchronization", "Table `" + tableName
						+ "` synchronized a total of " + total + " records.");
			} else {
				Log.w("Synchronization", "Model handler for table `" + tableName
						+ "` not found.");
			}
		}
	}

	// Next steps
	public boolean postExecute() {
		// Giving basic support for postExecute triggers
		if (this.postTrigger != null) {
			// Each trigger fires one callback and returns false. For a non-forced version
			// mismatch, exception is still null because execute() cleared it.
			if (postTrigger.equals("UnknownException")) {
				this.onUnknownException(this.context, this.manual,
						this.exception);
				return false;
			} else if (postTrigger.equals("MetaErrorException")) {
				this.onMetaError(this.context, this.manual,
						this.meta.readAsInt("error"), this.exception);
				return false;
			} else if (postTrigger.equals("AppVersionException")) {
				this.onAppversionMissmatch(this.context, this.manual,
						this.appversion.readAsInt("number"),
						this.appversion.read("message"),
						(appversion.readAsInt("force") > 0), this.exception);
				return false;
			}
		}

		// No post trigger assume success
		this.onSuccess(this.context, this.manual, this.message,
				totalRecords);

		return true;
	}

	/**
	 * Returns an empty string instead of null when the feed had no message or no run has finished.
	 */
	public String getMessage() {
		return (this.message != null) ? this.message : "";
	}

	/**
	 * A list containing all the synchronization table objects which contains
	 * both synchronization records and tables
	 */
	public ArrayList<SynchronizationTable> getTables() {
		return tables;
	}

	/**
	 * Reset the time of the synchronization, effectively reloading all
	 * available data from the beginning of time.
	 */
	public static void resetTime(Context context) {
		// Removes the same key as PREF_LAST_SYNC, so the next execute() falls back to forceTime or
		// defTime.
		Log.w("SYNCHRONIZATION", "Time has been reseted!");
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.edit().remove("last_sync").commit();
	}

	/**
	 * The error code is not stored; onMetaError reads it from meta again.
	 */
	private class MetaErrorException extends Exception {
		private static final long serialVersionUID = 1L;

		public MetaErrorException(Integer errorCode) {

		}
	}

	private class AppVersionException extends Exception {
		private static final long serialVersionUID = 1L;

		public AppVersionException(Integer appversion, String appversionMessage) {

		}
	}

	/**
	 * One change row from the feed: its id, its operation, and the field values used for saving.
	 */
	public class SynchronizationRecord {
		public final Integer INSERT = 1;
		public final Integer UPDATE = 2;
		public final Integer DELETE = 3;

		private final Integer id;
		private final Integer type;
		private final Record fields;

		public SynchronizationRecord(Integer id, String typeString,
				XMLNode fields) {
			Integer type;
			// Any type string other than INSERT, UPDATE or DELETE is treated as UPDATE.
			if (typeString.equals("INSERT")) {
				type = INSERT;
			} else if (typeString.equals("UPDATE")) {
				type = UPDATE;
			} else if (typeString.equals("DELETE")) {
				type = DELETE;
			} else {
				type = UPDATE;
			}

			// id has to be assigned before loadFields runs, because loadFields copies it into the
			// record under "id" as a string.
			this.id = id;
			this.type = type;
			this.fields = this.loadFields(fields);
		}

		private Record loadFields(XMLNode fieldsNode) {
			Record record = fieldsNode.toRecord();
			record.put("id", id + "");
			return record;
		}

		/**
		 * INSERT and UPDATE both go through save(); errors are logged and swallowed, so this path
		 * never fails the sync.
		 */
		public void execute(SQLModel tableModel) {
			if (tableModel != null) {
				// Execute synchronization
				try {
					switch (this.type) {
					case 1:
					case 2:
						tableModel.save(this.fields);
						break;

					case 3:
						tableModel.delete(this.id);
						break;
					}
				} catch (Exception e) {
					Log.e("Synchronization", e.toString() + ": "
							+ e.getMessage());
					e.printStackTrace();
				}
			}
		}

		public Integer getId() {
			return this.id;
		}

		public Integer getType() {
			return this.type;
		}

		public Record getFields() {
			return this.fields;
		}
	}

	/**
	 * One feed table with its name, its cache depth and its records converted from record nodes.
	 */
	public class SynchronizationTable {
		private final String name;
		private final Integer cache;
		private final ArrayList<SynchronizationRecord> records = new ArrayList<Synchronization.SynchronizationRecord>();

		public SynchronizationTable(String name, Integer cache,
				ArrayList<XMLNode> records) {
			this.name = name;
			this.cache = cache;

			Iterator iterator = records.iterator();
			while (iterator.hasNext()) {
				XMLNode record = (XMLNode) iterator.next();
				this.records.add(new SynchronizationRecord(record
						.readAsInt("id"), record.read("type"), record
						.getChild("fields")));
			}
		}

		/**
		 * Deletes run right away in feed order, while inserts and updates are collected and
		 * written together by one saveAll after the loop. So if a record is deleted and a later
		 * entry saves the same id, the save comes last and wins.
		 */
		public Integer synchronize(SQLModel tableModel) {
			Integer total = this.records.size();
			if (tableModel != null) {
				// Execute synchronization
				try {
					// We want all the operations to run within the same
					// transaction thus creating the dataset manually
					RecordSet dataset = new RecordSet();
					SynchronizationRecord record;

					// Loop through all local records to categorize the inserts, updates and deletes
					for (int i = 0; i < total; i++) {
						record = this.records.get(i);

						switch (record.type) {
						case 1:
						case 2:
							// Add memory record to the dataset
							dataset.add(record.fields);
							break;
						case 3:
							tableModel.delete(record.id);
							break;
						}
					}
					// Execute actual insert
					tableModel.saveAll(dataset);
				} catch (Exception e) {
					e.printStackTrace();
					// Fails the whole synchronization, so its time is not stored
					throw new RuntimeException(e);
				}
				//Cache depth
				if (cache != 0) {
					// A cache value of 0 means no truncation; any other value is passed to the
					// model's truncateCache.
					tableModel.truncateCache(cache);
				}
			} else {
				Log.e("Synchronization", "Error in model while synchronizing table "
						+ this.name + ".");
				// -1 marks a missing model.
				total = -1;
			}

			return total;
		}

		public String getName() {
			return this.name;
		}

		public Integer getCache() {
			return this.cache;
		}

		public ArrayList<SynchronizationRecord> getRecords() {
			return this.records;
		}
	}
}
