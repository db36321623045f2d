package com.dalmeria.studio.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalmeria.studio.Global;
import com.dalmeria.studio.RemoteContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLite Datamodel
 * 
 * Each SQLite datamodel class extends that class, which extends RecordsSet
 * class. Each table is mapped to a model.
 * 
 */

public abstract class SQLModel extends RecordSet
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Matches SQLite's default cap of 500 terms in one compound SELECT, which is why a batch is
	 * sent at this count.
	 */
	public static final int		MAX_SELECTS			= 500; // Limit for fast selects without inserts
	protected static Context	context;
	protected static SQLiteDatabase			handle				= null;						// SQLite database handle
	private static LocalOpenHelper			helper				= null;						// SQLiteOpenHelper
	/**
	 * Shared by every model. Each openHandle adds one and each closeHandle removes one, and the
	 * connection closes only when the count is back to 0, so nested calls reuse one connection.
	 */
	private static Integer		handleLevel			= 0; 							// If 0, the handle will close, but as long as we have some models working, the handler won't close. The level increments when the model opens the handler and decrements when it closes it.
	protected boolean			debug				= false;						// Prints debug info
	protected String			db;															// Name of the database
	private String				name				= null;							// Name of this data model
	private String				dbPath				= null;							// Path of the database file
	protected String			dbBase				= "";							// DB script path
	protected String			order				= "`id` DESC";					// Default order for queries
	public String				table;														// Name of the table
	protected Integer			version;													// Version of the database
	protected boolean			checkAssets			= false;						// If true, tries to copy the database from assets folder, is exists
	protected String[]			columns;													// Declared columns in model
	protected HashMap<String, String> columnDefinition = new HashMap<String, String>(); 	// Definition of all the table columns
	protected String truncateCondition = "";													// Condition for truncating cache

	/**
	 * Data map
	 */
	public Record data = new Record(); // Associative array with data

	/**
	 * Initializes a model.
	 */
	public SQLModel(Context c, Record rec)
	{
		// Set application context and datamodel
		this.set(rec);
		// context is static and shared, and each new model replaces it.
		context = c;
		name = this.getClass().toString();
		name = name.substring(name.lastIndexOf('.') + 1);
		setup();
		// Runs after setup(), so setup() cannot rely on dbBase or dbPath. The parent of the files
		// directory holds the app's databases folder.
		dbBase = context.getFilesDir().getPath() + "/../";
		dbPath = dbBase + "databases/";

		// Check that there is a database name
		if (db == null)
		{
			Log.e("SQLModel", "Required member 'db' not defined in AppModel.");
			System.exit(1);
		}

		// Check that there is a database version
		if (version == null)
		{
			Log.e("SQLModel", "Required member 'version' not defined in AppModel.");
			System.exit(1);
		}

		// Not executed for AppModel
		if (!name.equals("AppModel"))
		{
			// Check that models define a table name
			if (table == null)
			{
				// AppModel needs only db and version. Every other model must also declare table,
				// order and columns.
				Log.e("SQLModel", "Required member 'table' not defined in model.");
				System.exit(1);
			}

			if (order == null)
			{
				Log.e("SQLModel", "Required member 'order' not defined in model.");
				System.exit(1);
			}

			// Columns
			if (columns == null)
			{
				Log.e("SQLModel", "Required member 'columns' not defined in model.");
				System.exit(1);
			}

			// Prepare columns. Key is column name. Value is SQL Syntax
			columnDefinition.put("id", "INTEGER PRIMARY KEY"); // We enforce id primary key
			for (String column : columns)
			{
				try
				{
					// Column text is split at its first space: "title VARCHAR(20) NOT NULL" gives
					// key "title" and "VARCHAR(20) NOT NULL". Text without a space throws, is
					// caught, and the column is skipped.
					Integer split = column.indexOf(" ");
					String key = column.substring(0, split);
					String value = column.substring(split + 1);
					columnDefinition.put(key, value);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Put after the declared columns, so these two definitions always win over declared
			// ones.
			columnDefinition.put("modified", "DATETIME(20)"); // Enforces date edition
			columnDefinition.put("created", "VARCHAR(20)"); // Enforces date creation
		}

		// Open database
		// Init SQListeOpenHelper
		helper = new LocalOpenHelper(this, context, dbPath + db, version);
	}

	/**
	 * Initializes a model.
	 */
	public SQLModel(Context c)
	{
		this(c, new Record());
	}

	/**
	 * Returns the models whose tables make up the database.
	 * 
	 * @return SQLModel[]
	 */
	protected abstract SQLModel[] registredModels();

	/**
	 * Method that must be implemented in the model. This
	 * method must declare setup of the model: db, table, columns, etc. Example:
	 * 
	 * <code>
	 * public void setup(){
	 *     this.db = "database.sqlite"; // Database to use
	 *     this.version = 8; // Database version
	 *     this.table = "table_name"; // Tables declared in this model
	 *     this.columns = new String[] // Columns declared in the table
	 *     {
	 *         // Format is "column_name" + " " + "sqlite column syntax"
	 *          * "column_name" must be lower_case_with_underscores It will be
	 * surrounded by `columns ticks`. "sqlite column syntax" is the in-table
	 * column creation syntax (eg "VARCHAR(20) NOT NULL", "INTEGER", "DATETIME",
	 * etc. See
	 *    https://www.sqlite.org/datatype3.html
	 *     }
	 * }
	 * </code>
	 * 
	 * Notes: + Column named "id" will be always be an int primary key so you do
	 * not have to declare it. + The modified and created columns will always be
	 * declared automatically so you don't have to declare them. Modified is used
	 * for timestamp of last update (INSERT or UPDATE).
	 * 
	 * @return void
	 */
	protected abstract void setup();

	/**
	 * Triggered when the database version increases. Override this
	 * method to update your tables. Returning false drops and recreates
	 * the tables.
	 * !!! WARNING !!! Dropped table info will be deleted!
	 * 
	 * @return boolean
	 */
	protected abstract boolean onUpgrade(int oldVersion, int newVersion);
	
	/**
	 * Delete a record
	 * 
	 * @param id
	 *            int Id of the record to delete.
	 * @return void
	 */
	public void delete(Integer id)
	{
		this.query("DELETE FROM `" + table + "` WHERE `id` = " + id);
	}

	/**
	 * Sets instance properties with a record.
	 * 
	 * @param record
	 *            Record
	 * @return void
	 */
	public void set(Record record)
	{
		this.set(new RecordSet(new Record[] { record }));
	}


	/**
	 * Saves a record (a missing or unknown id forces an insert) Returns record id.
	 * 
	 * @return Integer
	 * @param rec
	 *            Record The record to be saved as one row.
	 */
	public Integer save(Record rec) throws InvalidKeyException, IOException
	{
		ContentValues map;
		map = (ContentValues) recordToContentValues(rec, Global.getDateAndTime()).get("contentValues");

		// The handle stays open until after getLastInsertId, so last_insert_rowid() is read on the
		// same connection that ran the insert.
		this.openHandle();

		// Determine if insert or update
		Integer id = null;
		try
		{
			// If getInt throws NullPointerException, id stays null and the record is inserted.
			if (rec.containsKey("id"))
				id = rec.getInt("id");
		}
		catch (NullPointerException e)
		{
		}

		if (id == null || !exists(id))
		{
			// Make the insert
			try
			{
				handle.insertOrThrow(table, null, map);
			}
			catch (SQLException e)
			{
				// A failed plain insert is retried with CONFLICT_IGNORE, so a conflicting row is
				// skipped instead of thrown.
				handle.insertWithOnConflict(table, null, map, SQLiteDatabase.CONFLICT_IGNORE);
				e.printStackTrace();
			}

			// Add new insert row id (if no id was provided)
			if (id == null)
				rec.put("id", getLastInsertId());
		}
		else
		{
			// Make the update
			try
			{
				handle.update(table, map, "`id` = " + id, null);
			}
			catch (Exception e)
			{
				handle.updateWithOnConflict(table, map, "`id` = " + id, null, SQLiteDatabase.CONFLICT_IGNORE);
				e.printStackTrace();
			}
		}
		set(rec);
		this.closeHandle();
		return rec.getInt("id");
	}

	/**
	 * Saves current loaded RecordSet (a missing or unknown id forces an insert)
	 */
	public void save() throws Exception
	{
		this.saveAll(this);
	}

	
	/**
	 * Returns the first Records of the loaded set
	 */
	public Record record() throws NullPointerException {
		// An empty set throws instead of returning null.
		if(this.size() <= 0){
			throw new NullPointerException("Model data is empty");
		}
		return this.get(0);
	}
	
	/**
	 * Converts a record of scalars and bytes to ContentValues
	 * 
	 * @param rec
	 *            Record
	 * @return HashMap with the ContentValues ("contentValues") and the column names ("ListOfColumns")
	 */
	private HashMap<String, Object> recordToContentValues(Record rec, String now)
			throws InvalidKeyException, IOException
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		ContentValues map = new ContentValues();
		ArrayList<String> ListOfColumns = new ArrayList<String>();

		for (Map.Entry<String, Object> entry : rec.entrySet())
		{
			if (!map.containsKey(entry.getKey()))
			{
				String column = "`" + entry.getKey() + "`";
				if (entry.getValue() instanceof Integer)
					map.put(column, (Integer) entry.getValue());
				else if (entry.getValue() instanceof Float)
					map.put(column, (Float) entry.getValue());
				else if (entry.getValue() instanceof Byte)
					map.put(column, (Byte) entry.getValue());
				else if (entry.getValue() instanceof Long)
					map.put(column, (Long) entry.getValue());
				else if (entry.getValue() instanceof Double)
					map.put(column, (Double) entry.getValue());
				else if (entry.getValue() instanceof byte[])
					map.put(column, (byte[]) entry.getValue());
				else
					map.put(column, (String) entry.getValue());

				if (!ListOfColumns.contains(column))
					ListOfColumns.add(column);
				// The bare key "modified" is stamped on every row with the same time string passed
				// in.
				map.put("modified", now);
				if (!ListOfColumns.contains("modified"))
					ListOfColumns.add("modified");
			}
		}

		// Check if downloadable (http(s)) image
		for (String key : rec.keySet())
		{
			String definition = columnDefinition.get(key);
			if (definition == null)
			{
				// Every key, id included, must be a declared column. An unknown key aborts before
				// this record reaches SQL.
				throw new InvalidKeyException("Field `" + key + "` not found in table `" + table + "`");
			}

			if (definition.equals("BLOB"))
			{
				String value = rec.get(key);
				if (value != null)
				{
					// A BLOB column holding an ftp, http or https URL is saved as the bytes read
					// from that address. The definition must be exactly "BLOB".
					if (value.matches("(ftp|https?)://.*"))
						map.put("`" + key + "`", RemoteContent.readBinary(value));
				}
			}
		}

		hashMap.put("contentValues", map);
		hashMap.put("ListOfColumns", ListOfColumns);
		return hashMap;
	}

	/**
	 * Saves all the records of a RecordSet.
	 * Notes:
	 * - New records are inserted in bulk (one INSERT query with the rows
	 * joined by UNION). Limit is defined in SQLModel.MAX_SELECTS
	 * - Existing records are updated after the inserts.
	 * - The most likely query will have the following structure:
	 * SELECT 'value1', null, ...
	 * UNION SELECT 'value1b', 'value2b', ...
	 */
	public void saveAll(RecordSet records) throws InvalidKeyException, IOException
	{
		int insertCount = 0; // Number of records inserted in this insert
		ArrayList<String> ListOfColumns = new ArrayList<String>(); // column names
		String pendingColumns = ""; // Column names of the insert still to run
		StringBuilder query = new StringBuilder("");
		HashMap<String, ContentValues> updateBatch = new HashMap<String, ContentValues>();

		int len = records.size();
		String now = Global.getDateAndTime();
		this.openHandle();
		try
		{

		// Loop each individual record and convert to contentValues
		for (int i = 0; i < len; i++)
		{
			Record rec = records.get(i);

			HashMap<String, Object> hashMap = recordToContentValues(rec, now);
			ContentValues map = (ContentValues) hashMap.get("contentValues");
			ListOfColumns = (ArrayList<String>) hashMap.get("ListOfColumns");

			// Determine if insert or update
			Integer id = map.getAsInteger("`id`");
			// Unlike save(Record), an id of 0 also counts as new here.
			if (id == null || id == 0 || !exists(id))
			{
				// Make the insert
				int start = query.length(); // Where this row's SELECT begins
				query.append(" SELECT ");
				map.put("created", now);
				if (!ListOfColumns.contains("created"))
					ListOfColumns.add("created");

				int ii = 0;

				for (String key : ListOfColumns)
				{
					Object val = map.get(key);

					if (val instanceof byte[])
					{
						// A row with a blob is inserted on its own, out of the batch
						try{							
							handle.insertOrThrow(table, null, map);
						}catch(SQLException e){
							handle.insertWithOnConflict(table, null, map, SQLiteDatabase.CONFLICT_IGNORE);
							e.printStackTrace();
						}
						// Rolls back to where this row began, dropping any values already appended
						// for it. A " UNION " left by the previous row stays and is cut before
						// that batch runs.
						query.setLength(start);
						break;
					}
					else
					{
						if (val != null)
						{
							try
							{
								// Only a number in its plain form goes in bare, so "067" keeps its zero as text
								if (!String.valueOf(Integer.parseInt(val.toString())).equals(val.toString()))
									throw new NumberFormatException(val.toString());
								query.append(val);
							}
							catch (Exception e)
							{
								query.append("'" + sanitize(val.toString()) + "'");
							}
						}
						else
						{
							query.append("null");
						}
						if (ListOfColumns.size() - 1 != ii)
						{
							query.append(", ");
							ii++;
						}
					}
				}
				// Nothing was appended, so the row went in on its own. Any pending batch is sent
				// after the loop if this was the last record.
				if (query.length() == start)
					continue; // Inserted on its own above

				// A row with other columns than the pending rows sends those rows first
				String rowColumns = ListOfColumns.toString().substring(1, ListOfColumns.toString().length() - 1);
				if (insertCount > 0 && !rowColumns.equals(pendingColumns))
				{
					// Sends the rows gathered before this one under their own column list. start -
					// 7 cuts the " UNION " left after the last of them, and the delete keeps only
					// this row's SELECT.
					queryRaw("INSERT INTO '" + table + "' (" + pendingColumns + ") " + " " + query.substring(0, start - 7));
					query.delete(0, start);
					insertCount = 0;
				}
				insertCount++;
				pendingColumns = rowColumns;

				// We run the query up to 500 inserts or if this is the last
				// iteration...
				if (i == len - 1 || insertCount == SQLModel.MAX_SELECTS)
				{
					String values = query.toString();
					if(!values.equals(""))
					{
						if (values.substring(values.length() - 7).equals(" UNION "))
							values = values.substring(0, values.length() - 7);
						queryRaw("INSERT INTO '" + table + "' (" + rowColumns + ") " + " " + values);
					}
					insertCount = 0; // Reset
					query = new StringBuilder(""); // Reset
				}
				else
				{
					// Rows are joined with UNION, which drops duplicate rows, so identical new
					// rows in one batch are stored once.
					query.append(" UNION ");
				}
			}
			else
			{
				// Updates are collected and run after the inserts
				updateBatch.put(id + "", map);
			}
		}

		// Run the inserts left pending when the last record was an update
		if (query.length() > 0)
		{
			String values = query.toString();
			if (values.endsWith(" UNION "))
				values = values.substring(0, values.length() - 7);
			queryRaw("INSERT INTO '" + table + "' (" + pendingColumns + ") " + " " + values);
		}
		
		// We do all the updates
		if (updateBatch.size() > 0){
			for(Map.Entry<String, ContentValues> entry : updateBatch.entrySet()){
				handle.update(table, entry.getValue(), "`id` = " + entry.getKey(), null);
			}
		}
		}
		finally
		{
			this.closeHandle(); // Also when a record or the SQL fails, so the handle can close
		}
	}

	/**
	 * Simple query sanitization for insert strings into SQL requests that also
	 * require ' like cow for Cow's
	 * 
	 * @param s
	 *            String Sentence with one or more ' single quote.
	 * @return Sentence Sanitized sentence.
	 */
	private static String sanitize(String s)
	{
		return s.replace("'", "''");
	}

	/**
	 * Fast way to know if a record is in the database by it's id. Returns true
	 * if it does, false if not.
	 * 
	 * @return boolean
	 */
	public boolean exists(Integer id)
	{
		return (this.query("SELECT 1 FROM " + table + " WHERE id = " + id + " LIMIT 1")
				.size() > 0);
	}

	/**
	 * Gets SQLiteDatabase last inserted id
	 * 
	 * @return int
	 */
	public int getLastInsertId()
	{
		RecordSet result = query("SELECT last_insert_rowid() AS `id` FROM `" + table + "`");
		return ((result!=null)?result.get(0).getInt("id"):0);
	}

	/**
	 * Run a normal query
	 * 
	 * @param String query
	 * @return RecordSet
	 */
	private RecordSet queryRaw(String query)
	{
		RecordSet records;

		if (debug)
			Log.v("SQLModel", "Executing query: " + query);
		// rawQuery runs the statement only when the cursor is stepped, so INSERT and DELETE sent
		// through here execute in extract's moveToFirst. The handle must already be open.
		Cursor cursor = handle.rawQuery(query, null);
		records = extract(cursor);
		cursor.close();
		return records;
	}

	/**
	 * Run a normal query
	 * 
	 * @param String
	 *            query
	 * @return RecordSet
	 */
	public RecordSet query(String query)
	{
		this.openHandle();
		RecordSet records;
		try
		{
			records = queryRaw(query);
		}
		finally
		{
			this.closeHandle(); // Also when the query fails, so the handle can close
		}
		return records;
	}

	/**
	 * Execute precompiled query
	 * 
	 * @param string query
	 * @param mixed arguments
	 * @return RecordSet
	 */
	public RecordSet query(String query, Object... arguments) throws NullPointerException
	{
		this.openHandle();
		RecordSet records;
		try
		{
			records = prepare(query, arguments);
		}
		finally
		{
			this.closeHandle(); // Also when the query fails, so the handle can close
		}
		return records;
	}

	/**
	 * Return the first row of a query
	 * 
	 * @param string
	 *            query
	 * @return Record
	 */
	public Record querySingle(String query) throws NullPointerException
	{
		return query(query).get(0);
	}

	/**
	 * Return the first row of a query
	 * 
	 * @param string
	 *            query
	 * @param mixed
	 *            arguments
	 * @return Record
	 */
	public Record querySingle(String query, Object... arguments)
			throws NullPointerException
	{
		return query(query, arguments).get(0);
	}

	/**
	 * Removes all docoments in a datasource
	 * 
	 * @return void
	 */
	public void truncate()
	{
		this.query("DELETE FROM `" + table + "`");
	}

	/**
	 * Deletes the oldest records of the specified table until limit is reached.
	 * This function assumes the table will have dates for old and new records.
	 * This function uses this.order to determine what is old and what is new.
	 * The table will have the oldest records deleted until only reminaing the
	 * limit. Example:
	 * * <code>
	 * // This will delete all records but the first 3 in order.
	 * model.truncateCache(3);
	 * </code>
	 * 
	 * @param limit
	 *            Integer
	 * @return void
	 */
	public void truncateCache(Integer limit)
	{
		Log.v("SQLModel", "Truncating table `" + table + "` to " + limit + " records");
		String where = "";
		if (truncateCondition != "")
		{
			where = "WHERE " + truncateCondition + " ";
			Log.v("SQLModel", "\tTruncate condition: " + truncateCondition);
		}

		// SQLite reads "LIMIT limit, 100000" as offset then count. With limit 3, the first three
		// rows in order are kept and up to 100000 after them are deleted.
		String query = "SELECT `id` FROM `" + table + "` " + where + " ORDER BY " + order + " LIMIT " + limit + ", 100000";
		RecordSet records = query(query);
		if (records.size() > 0)
		{
			String ids = "";
			for (Record record : records)
			{
				ids += "," + record.get("id");
			}
			query = "DELETE FROM `" + table + "` WHERE `id` IN(" + ids.substring(1) + ")";
			query(query);
			Log.v("SQLModel", "\tDeleted " + records.size() + " records from `" + table + "` with: " + query);
		}
		else
		{
			Log.v("SQLModel", "\tNothing to truncate for table `" + table + "`");
		}
		Log.v("XMLNode", "-------------------");
	}

	// Compiles the query, binds the arguments to it and runs it
	private RecordSet prepare(String query, final Object... arguments)
	{
		Log.d("", query);
		Cursor cursor = handle.rawQueryWithFactory(new SQLiteDatabase.CursorFactory()
		{
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery compiled)
			{
				// Placeholders are 1-based. Only null, Integer, Float and String are bound; an
				// argument of any other type leaves its placeholder unbound, which SQLite reads as
				// NULL.
				for (int i = 1; i <= arguments.length; i++)
				{
					Object argument = arguments[i - 1];
					Log.d("", i + "");
					Log.d("", String.valueOf(argument));
					if (argument == null)
					{
						compiled.bindNull(i);
					}
					else
					{
						if (argument instanceof Integer)
							compiled.bindLong(i, (Integer) argument);
						else if (argument instanceof Float)
							compiled.bindDouble(i, (Float) argument);
						else if (argument instanceof String)
							compiled.bindString(i, (String) argument);
					}
				}
				return new SQLiteCursor(driver, editTable, compiled);
			}
		}, query, null, null);
		RecordSet records = extract(cursor);
		cursor.close();
		return records;
	}

	/**
	 * Main opener of rows.
	 * 
	 * @param fields
	 *            String[] Array of columns to return for the document.
	 * @param String
	 *            condition Sanitized condition for matching. If conditions is
	 *            null, it will return all rows.
	 * @param order
	 *            String Order to use for the opening of rows. Syntax must
	 *            comply with order string syntax (e.g '`column_name` DESC,
	 *            `column_name` DESC' )
	 * @param limit
	 *            Integer Upper limit for rows
	 * @param offset
	 *            Integer Offset for the first row
	 * @return RecordsSet The loaded rows, or null if no fields were given.
	 */
	public RecordSet find(String[] fields, String conditions, String order, Integer limit, Integer offset)
	{
		RecordSet records = null;
		// Select only fields from `this.table` of db `this.db`
		if (fields.length == 0)
		{
			// An empty field list returns null without querying.
			Log.e("SQLModel", "No fields specified in for the find.");
		}
		else
		{
			// Build and execute the query
			records = this.set(
					query(  buildSelect(fields) +
							" FROM `" + table + "`" +
							buildConditions(conditions) +
							buildOrderBy(order) +
							buildLimit(limit, offset)
						)
					);
		}
		return records;
	}

	/**
	 * Main opener of rows.
	 * 
	 * @param fields
	 *            String[] Array of columns to return for the document.
	 */
	public RecordSet find(String[] fields)
	{
		return find(fields, null, null, null, null);
	}

	/**
	 * Main opener of rows.
	 * 
	 * @param condition
	 *            String SQL field matching condition.
	 * @param fields
	 *            String[] Array of columns to return for the document.
	 */
	public RecordSet find(String[] fields, String condition)
	{
		return find(fields, condition, null, null, null);
	}

	/**
	 * Opens one row.
	 * 
	 * @return Record
	 * @param fields
	 *            String[] Array of columns to return for the document.
	 * @param condition
	 *            String SQL condition.
	 */
	public Record read(String[] fields, String condition)
	{
		RecordSet result = find(fields, condition, null, 1, null);
		return (result != null && result.size() == 1) ? result.get(0) : null;
	}

	/**
	 * Opens one row.
	 * 
	 * @return Record
	 * @param fields
	 *            String[] Array of columns to return for the document.
	 * @param id
	 *            Integer Id of the row to return.
	 */
	public Record read(String[] fields, Integer id)
	{
		RecordSet result = find(fields, id + "", null, 1, null);
		return (result != null && result.size() == 1) ? result.get(0) : null;
	}

	/**
	 * Extracts the documents from the database
	 * 
	 * @return RecordsSet List of records extracted.
	 */
	protected RecordSet extract(Cursor cursor)
	{
		RecordSet records = new RecordSet();

		try
		{
			if (cursor.moveToFirst())
			{
				do
				{
					Record rec = new Record();
					for (int j = 0; j < cursor.getColumnCount(); j++)
					{
						String colName = cursor.getColumnName(j);
						try
						{
							// getString throws for a BLOB value, so the column is then read as
							// bytes.
							rec.put(colName, cursor.getString(j)); // For strings
						}
						catch (SQLiteException e)
						{
							rec.put(colName, cursor.getBlob(j)); // For bytes
						}
					}
					records.add(rec);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			// Errors are logged, and the rows read so far are returned.
			Log.e("SQLModel", "Error while extracting from query. " + e.toString()
					+ ": " + e.getMessage());
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * Opens a handle to the database
	 * 
	 * @return void
	 */
	public static void openHandle()
	{
		try
		{
			// Reopens after a close at level 0. If opening fails, the level is not raised.
			if (handle == null || !handle.isOpen())
				handle = helper.getWritableDatabase();
			handleLevel = handleLevel + 1;
		}
		catch (Exception e)
		{
			Log.e("SQLModel", e.toString() + ": " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Closes a handle to the database
	 * 
	 * @return void
	 */
	public static void closeHandle()
	{
		// Every openHandle must be paired with exactly one call here. The shared handle closes
		// only at exactly 0.
		handleLevel = handleLevel - 1;
		if (handleLevel == 0)
		{
			if (handle.isOpen())
				handle.close();
			else
				Log.w("SQLModel", "Attempted to close unopened handle.");
		}
	}

	/**
	 * Returns the detected app locale
	 * 
	 * @return String
	 */
	protected String getLocale()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// null when no locale was stored. The select then uses plain columns, and no translation
		// filter is added.
		return preferences.getString("locale", null);
	}

	/**
	 * Builds the SELECT clause, using the translated column of the current
	 * locale where one exists
	 * 
	 * @param fields
	 *            String[] Fields for the query
	 * @return String 
	 * SELECT `translatable_field__en` AS `translatable_field`, `not_translatable_field`
	 */
	protected String buildSelect(String[] fields)
	{
		String locale = getLocale();

		StringBuilder columns = new StringBuilder("");
		
		// Build the list of fields
		for (String field : fields)
		{
			// A translated column wins over the plain one: field "title" with locale "en" and a
			// declared title__en gives `title__en` AS `title`.
			if (locale == null || !columnDefinition.containsKey(field + "__" + locale))
			{
				if (columnDefinition.containsKey(field))
				{
					columns.append("`");
					columns.append(field);
					columns.append("`");
					columns.append(", ");
				}
				else
				{
					// Special case for wildcard
					if (field.equals("*"))
					{
						// If you need a real query wildcard (`table`.*) use
						// the
						// query() function or define the fields.
						int i =0;
						// The wildcard expands to every declared column in HashMap order. Columns
						// of the current locale are aliased to their base name, and those of other
						// locales are left out.
						for (String col : columnDefinition.keySet())
						{
							if (col.contains("__"))
							{
								if (col.contains("__" + locale))
								{
									columns.append("`");
									columns.append(col);
									columns.append("`");
									columns.append(" AS `");
									columns.append(col.replace("__" + locale, ""));
									columns.append("`");
									if(columnDefinition.keySet().size()>i){
										columns.append(", ");
									}
								}
							}
							else
							{
								columns.append("`");
								columns.append(col);
								columns.append("`");
								if(columnDefinition.keySet().size()>i){
									columns.append(", ");
								}
							}
							i++;
						}
						// Fields listed after "*" are ignored.
						break;
					}
					else
					{
						String errorMsg = ((locale != null) ? " nor field `" + field + "__" + locale + "`" : "");
						Log.e("SQLModel", "Table `" + table + "` does not have field `" + field + "`" + errorMsg + ".");
					}
				}
			}
			else
			{
				columns.append("`");
				columns.append(field);
				columns.append("__");
				columns.append(locale);
				columns.append("`");
				columns.append(" AS `");
				columns.append(field);
				columns.append("`, ");
			}
		}

		String columnsString = columns.toString(); 
		// Drop the trailing separator; no fields gives an empty clause
		String fieldQuery = "SELECT ";
		// Drops the trailing ", ". With no usable field, the whole clause is empty.
		if (columnsString.length() > 2)
			fieldQuery += columns.substring(0, columnsString.length() - 2);
		else
			fieldQuery = "";
		
		return fieldQuery;

	}

	/**
	 * Prepares a WHERE clause based on the given condition
	 * 
	 * @param where
	 *            The WHERE condition in SQL format.
	 * @return String  
	 * WHERE `table`.`field_name` = 'where'
	 */
	protected String buildConditions(String where)
	{
		String locale = getLocale();
		String whereClause = "";
		
		if(where!=null){
			// A condition of digits only is shorthand for an id: "42" becomes `id` = 42.
			if(where.matches("^[0-9]+$")){
				where = "`id` = "+where;
			}
		}

		if (locale != null) // Single DB, translated fields
		{
			// When the table has a translated flag for the current locale, only rows with that
			// flag set are returned.
			if (columnDefinition.containsKey("is_translated__" + locale))
			{
				// Filter by language
				String field = "`" + table + "`.`is_" + "translated__" + locale + "`";
				if (where != null)
					where = field + " AND (" + where + ")";
				else
					where = field;
			}
		}
		
		if(columnDefinition.get("is_active") != null){
			// Filter by active rows
			String field = "`" + table + "`.`is_active`";
			// The caller's condition is wrapped in parentheses so an OR in it cannot escape the
			// filter: "a = 1 OR b = 2" becomes `t`.`is_active` AND (a = 1 OR b = 2).
			if (where != null)
				where = field + " AND (" + where + ")";
			else
				where = field;
		}
		
		
		// Prepare the filter
		if(where != null){
			whereClause += " WHERE " + where;
		}

		return whereClause;
	}

	/**
	 * Prepares a ORDER syntax based on this.order and $order
	 * 
	 * @param order
	 *            Order to be added. This will overwrite this instance order.
	 * @return String
	 */
	protected String buildOrderBy(String order)
	{
		String orderBy = "";
		// A null order falls back to the model's default order.
		order = (order != null) ? order : this.order;
		if (order != null && order != "")
		{
			orderBy += " ORDER BY " + order;
		}
		return orderBy;
	}

	/**
	 * Prepares a LIMIT syntax
	 * 
	 * @param limit
	 *            Integer
	 * @param offset
	 *            Integer
	 * @return String
	 */
	protected String buildLimit(Integer limit, Integer offset)
	{
		String limitClause = "";
		if (limit != null)
		{
			// SQLite's "LIMIT offset,count" form: offset 20 and limit 10 give " LIMIT 20,10".
			limitClause += " LIMIT " + ((offset != null) ? offset + "," : "") + limit;
		}
		return limitClause;
	}

	/**
	 * Prepares a LIMIT syntax
	 * 
	 * @param limit
	 *            Integer
	 * @return String
	 */
	protected String buildLimit(Integer limit)
	{
		return buildLimit(limit, null);
	}

	protected String createSyntax()
	{
		String fields = "";
		for (Map.Entry<String, String> entry : columnDefinition.entrySet())
		{
			fields += "\t`" + entry.getKey() + "` " + entry.getValue() + ", \n";
		}
		// Removes the ", \n" after the last column. Column order follows the HashMap, not the
		// declaration.
		fields = fields.substring(0, fields.length() - 3);
		
		String dropQuery = "DROP TABLE IF EXISTS `" + table + "`;";
		
		String query = "CREATE TABLE `" + table + "` (\n" + fields + "\n)\n\n";
		
		// The DROP and CREATE are joined by ';', which onCreate splits on, so a column definition
		// must not contain ';'.
		query = dropQuery+"\n"+query;
		
		return query;
	}

	/**
	 * Gets all models used in the database
	 * 
	 * @return ArrayList<String> Array of CREATE queries in string format.
	 */
	protected ArrayList<String> createDbSyntax()
	{
		SQLModel[] models = registredModels();
		ArrayList<String> queries = new ArrayList<String>();
		for(SQLModel model : models){
			String query = model.createSyntax();
			queries.add(query);
		}
		return queries;
	}

	// We handle the database using this class so we can implement the update and truncate functionnalities
	public class LocalOpenHelper extends SQLiteOpenHelper
	{
		private final String db;
		private final String dbPath;
		protected Context context;
		protected SQLModel master;

		public LocalOpenHelper(SQLModel master, Context context, String dbFile, Integer version)
		{
			super(context, dbFile, null, version);
			this.master = master;	
			this.context = context;
			db = this.master.db;
			dbPath = this.master.dbPath;

			try
			{
				// Copy the database from assets
				if (checkAssets)
				{
					if (!checkDataBase())
					{
						if(this.inAssets()){
							try
							{
								createDataBaseFromAssets(false);
							}
							catch (Exception e)
							{
								Log.e("SQLModel", "Could not copy database from assets");
								e.printStackTrace();
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Whether the assets contain a bundled database
		private boolean inAssets() {
			boolean exists =false;
			try{
				String[] files = context.getAssets().list("db");
				// Any file under the db asset folder counts, whatever its name.
				if(files.length>0){
					exists = true;
				}
			}catch(Exception e){
				// Nothing to do
			}
			return exists;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Nothing is created when the assets hold a database, since that file is expected to
			// carry its tables. A false from the model's onUpgrade therefore recreates tables only
			// when there are no assets.
			if(!this.inAssets()){
				ArrayList<String> queries = master.createDbSyntax();
				for(String query : queries){
					for(String q : query.split(";")){
						db.execSQL(q);
					}
				}
				Log.i("SQLModel", "Database created with the query:\n " + queries);
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Exceptions are swallowed, so SQLiteOpenHelper still records the new version.
			try
			{
				if(!master.onUpgrade(oldVersion, newVersion)){
					// Drops and recreates every registered table, deleting their rows.
					this.onCreate(db);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	    
	    /**
	     * Creates a empty database on the system and rewrites it with your own database.
	     * */
	    public void createDataBaseFromAssets(boolean force) throws IOException{
	 
	    	boolean dbExist = false;
	    	if(!force){
	    		try {
					dbExist = checkDataBase();
				} catch (SQLiteException e) {
					// Intentionally ignored
				}
	    	}
	 
	    	if(force || !dbExist){
	            try { 
	    			copyDataBase();
	    			Log.i("SQLModel", "Database created from assets");
	            } catch (IOException e) { 
	            	Log.e("SQLModel", e.toString()+": "+e.getMessage());		
	        	    // An IOException while copying becomes an Error.
	        	    throw new Error("Error copying database"); 
	            } 
	    	}
	    }
	 
	    /**
	     * Check if the database already exist to avoid re-copying the file each time you open the application.
	     * @return true if it exists, false if it doesn't
	     */
	    private boolean checkDataBase(){
	 
	    	SQLiteDatabase checkDB = null;
	    	try{
	    		// Opening read-only is the existence test. A file that fails to open counts as
	    		// missing.
	    		checkDB = SQLiteDatabase.openDatabase(dbPath+db, null, SQLiteDatabase.OPEN_READONLY);
	 
	    	}catch(SQLiteException e){
	 
	    		//database does't exist yet.
	 
	    	}
	    	if(checkDB != null){
	    		checkDB.close();
	    	}
	 
	    	return checkDB != null ? true : false;
	    }
	 
	    /**
	     * Copies your database from your local assets-folder to the just created empty database in the
	     * system folder, from where it can be accessed and handled.
	     * This is done by transfering bytestream.
	     * */
	    private void copyDataBase() throws IOException
	    {
	    	File f = new File(dbPath, db);
	    	AssetManager am = context.getAssets();
	 
	            // Create the folders if they don't exist
	    	f.getParentFile().mkdirs();
	    	f.createNewFile();
	 
	    	//Open the empty db as the output stream
	    	OutputStream myOutput = new FileOutputStream(f);
	 
	    	//transfer bytes from the inputfile to the outputfile and concatenates al parts
	    	byte[] buffer = new byte[1024];
	    	int length;
	    	int count=1;
	    	String[] list = am.list("db");
	    	// binarySearch requires a sorted array.
	    	Arrays.sort(list);
	    	// Appends db/<db>_part1, _part2 and so on in number order, stopping at the first
	    	// missing part or after part 49. For db "app.sqlite", the first piece is
	    	// db/app.sqlite_part1.
	    	for(; count<50; ++count){
	    		String target = db + "_part" + count;
	    		if (Arrays.binarySearch(list, target) < 0) break;
	    		InputStream myInput = am.open("db/" + target);
	    		while ((length = myInput.read(buffer)) != -1) {
	    			myOutput.write(buffer, 0, length);
	    		}
	    		myInput.close();
	    	}
	 
	    	//Close the streams
	    	myOutput.flush();
	    	myOutput.close();
	 
	    }
	}
}
