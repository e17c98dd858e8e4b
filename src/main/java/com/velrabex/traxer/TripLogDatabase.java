/*
 * Stores trips in one SQLite table and converts between its rows and TripModel objects. The
 * constructor opens a writable database through the inner open helper, which creates the table or
 * upgrades a version 2 file. save and update turn a trip into column values with
 * buildContentValues, and getAll and get turn rows back with cursorToTrip, which depends on the
 * column order in allColumns. queryAll returns a raw cursor, newest start time first, for
 * TripLogProvider. A successful save or update notifies that provider's URI so those cursors can
 * reload.
 */
package com.velrabex.traxer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TripLogDatabase {
	private static final String TAG = "TripLogDatabase";
	/**
	 * The first six entries are read by position in cursorToTrip, from 0 for the id to 5 for the
	 * description, so reordering them changes what those fields receive; the rest are looked up by
	 * name.
	 */
	public String[] allColumns = { TripLogOpenHelper.COLUMN_ID, // 0
			TripLogOpenHelper.COLUMN_PURPOSE, // 1
			TripLogOpenHelper.COLUMN_START_TIME, // 2
			TripLogOpenHelper.COLUMN_END_TIME, // 3
			TripLogOpenHelper.COLUMN_DISTANCE, // 4
			TripLogOpenHelper.COL_DESCRIPTION, // 5
			TripLogOpenHelper.COL_START_LATITUDE, // 6
			TripLogOpenHelper.COL_START_LONGITUDE, // 7
			TripLogOpenHelper.COL_END_LATITUDE, // 8
			TripLogOpenHelper.COL_END_LONGITUDE, // 9
			TripLogOpenHelper.COL_START_LOCATION, // 10
			TripLogOpenHelper.COL_END_LOCATION // 11
	};

	/**
	 * Opened once in the constructor and shared by every query and write until delete closes the
	 * helper.
	 */
	private SQLiteDatabase database;
	private TripLogOpenHelper helper;
	private Context context;
	private String filename;

	/**
	 * getWritableDatabase runs the helper's onCreate for a new file, or onUpgrade for an older
	 * version, before it returns; it throws SQLiteException if the file cannot be opened.
	 */
	public TripLogDatabase(Context context, String filename) throws SQLiteException {
		this.context = context;
		this.filename = filename;
		helper = new TripLogOpenHelper(context, this.filename);
		database = helper.getWritableDatabase();
	}

	/**
	 * Purpose is stored as the enum's string and read back with valueOf, so the two must agree;
	 * times are stored as epoch milliseconds. Description goes through getDescription, which turns
	 * null into an empty string.
	 */
	private ContentValues buildContentValues(TripModel trip) {
		ContentValues values = new ContentValues();

		values.put(TripLogOpenHelper.COLUMN_PURPOSE, trip.getPurpose().toString());
		values.put(TripLogOpenHelper.COLUMN_START_TIME, trip.getStartTime().getMillis());
		values.put(TripLogOpenHelper.COLUMN_END_TIME, trip.getEndTime().getMillis());
		values.put(TripLogOpenHelper.COLUMN_DISTANCE, trip.getDistance());
		values.put(TripLogOpenHelper.COL_DESCRIPTION, trip.getDescription());

		LocationModel startLocation = trip.getStartLocation();
		LocationModel endLocation = trip.getEndLocation();

		// A missing location leaves its three columns out. An insert then stores NULL in them,
		// while an update keeps the row's previous values.
		if (startLocation != null) {
			values.put(TripLogOpenHelper.COL_START_LATITUDE, startLocation.getLatitude());
			values.put(TripLogOpenHelper.COL_START_LONGITUDE, startLocation.getLongitude());
			values.put(TripLogOpenHelper.COL_START_LOCATION, startLocation.getAddress());
		}

		if (endLocation != null) {
			values.put(TripLogOpenHelper.COL_END_LATITUDE, endLocation.getLatitude());
			values.put(TripLogOpenHelper.COL_END_LONGITUDE, endLocation.getLongitude());
			values.put(TripLogOpenHelper.COL_END_LOCATION, endLocation.getAddress());
		}

		return values;
	}

	/**
	 * Saves a new trip to the Trip Log
	 * 
	 * @param trip
	 * @return
	 */
	public boolean save(TripModel trip) {
		boolean result = false;

		Log.d(TAG, String.format("save trip: purpose=%s, description=%s", trip.purpose.toString(), trip.description));

		ContentValues values = buildContentValues(trip);

		// insert returns the new row id, or -1 when it fails, so only a stored row triggers the
		// change notification.
		if (-1 != database.insert(TripLogOpenHelper.TABLE_TRIP_LOG, null, values)) {
			// TripLogProvider sets this same URI as the notification URI on cursors from queryAll,
			// so anything observing them reloads after the insert.
			notifyProviderOnTripChange();
			result = true;
		}

		return result;
	}

	/**
	 * Clears the trip log by deleting and recreating the table.
	 * 
	 * @hide
	 */
	public void clear() {
		Log.d(TAG, "clear");
		// Drops the table and runs onCreate again, which removes every row and leaves the current
		// schema in place.
		helper.removeAndRecreate(database);
	}

	/**
	 * Get a count of all the trips in the log.
	 * 
	 * @return
	 */
	public int getCount() {
		Log.d(TAG, "getCount");

		// Counts by fetching every row with all columns and reading the cursor's row count; the
		// cursor is closed before returning.
		Cursor cursor = database.query(TripLogOpenHelper.TABLE_TRIP_LOG, allColumns, null, null, null, null, null);

		int result = cursor.getCount();
		cursor.close();

		return result;
	}

	/**
	 * Get a Cursor over all contents of trip log
	 * 
	 * @return
	 */
	synchronized public Cursor queryAll() {

		// Not closed here, because the cursor is returned to the caller, which owns it and must
		// close it.
		Cursor result = database.query(TripLogOpenHelper.TABLE_TRIP_LOG, allColumns, null, null, null, null,
				TripLogOpenHelper.COLUMN_START_TIME + " desc");

		Log.d(TAG, String.format("queryAll (%d records)", result.getCount()));
		return result;
	}

	/**
	 * 
	 * Get a List of TripModels representing Trips in the trip log.
	 * 
	 * @see #queryAll()
	 * @return
	 */
	public List<TripModel> getAll() {
		Log.d(TAG, "get");
		List<TripModel> trips = new ArrayList<TripModel>();

		// No ordering is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor = database.query(TripLogOpenHelper.TABLE_TRIP_LOG, allColumns, null, null, null, null, null);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TripModel trip = cursorToTrip(cursor);
			trips.add(trip);
			cursor.moveToNext();
		}

		cursor.close();
		return trips;
	}

	/**
	 * Get a collection of trips that match the filter
	 * 
	 * @param filter
	 * @return
	 */
	public List<TripModel> get(TripReportFilter filter) {
		Log.d(TAG, "get");
		List<TripModel> trips = new ArrayList<TripModel>();

		// Counts the purposes appended so far, so a comma goes before every purpose but the first.
		int i = 0;
		// Builds a clause such as purpose in ('Business','Personal') from the enum names. These
		// match the text that buildContentValues stores through toString. An empty list gives
		// "purpose in ()", which SQLite accepts and which matches no rows.
		String selectString = "purpose in (";
		for (TravelMode mode : filter.getPurposes()) {
			if (i++ != 0) {
				selectString += ",";
			}

			selectString += "'";
			selectString += mode.toString();
			selectString += "'";
		}

		selectString += ")";

		// The filter's dates, where set, bound the start time: from the start date on and before
		// the end date.
		List<String> selectArgs = new ArrayList<String>();
		if (filter.getStartDate() != null) {
			selectString += " and " + TripLogOpenHelper.COLUMN_START_TIME + " >= ?";
			selectArgs.add(String.valueOf(filter.getStartDate().getMillis()));
		}
		if (filter.getEndDate() != null) {
			selectString += " and " + TripLogOpenHelper.COLUMN_START_TIME + " < ?";
			selectArgs.add(String.valueOf(filter.getEndDate().getMillis()));
		}

		Log.d(TAG, String.format("where clause: %s", selectString));

		// With purpose Business and only a start date set, the clause is purpose in ('Business')
		// and start_time >= ?, with that date's milliseconds as the single argument; arguments
		// fill the ? marks in the order they were added.
		Cursor cursor = database.query(TripLogOpenHelper.TABLE_TRIP_LOG, allColumns, selectString, // the where clause
				selectArgs.toArray(new String[0]), null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			TripModel trip = cursorToTrip(cursor);
			trips.add(trip);
			cursor.moveToNext();
		}

		cursor.close();
		return trips;
	}

	public boolean update(TripModel trip) {
		boolean result = false;

		ContentValues values = buildContentValues(trip);

		// The row is matched on the trip's id; a TripModel built without one has id 0, which
		// matches no autoincrement row since those start at 1, so update returns false.
		String whereClause = TripLogOpenHelper.COLUMN_ID + "=" + trip.getId();

		int rows = database.update(TripLogOpenHelper.TABLE_TRIP_LOG, values, whereClause, null);

		Log.d(TAG, String.format("update, trip = %d: %d rows updated", trip.getId(), rows));

		// update returns the number of rows changed. Zero means no row has this id; then no
		// notification is sent and false is returned.
		if (rows != 0) {
			notifyProviderOnTripChange();
			result = true;
		}

		return result;
	}

	/**
	 * Closing the helper closes the connection held in database before the file is removed, so no
	 * other method of this object should be called afterwards.
	 */
	public void delete() {
		helper.close();
		context.deleteDatabase(filename);
	}

	private TripModel cursorToTrip(Cursor cursor) {
		int id = cursor.getInt(0);
		TravelMode purpose = TravelMode.valueOf(cursor.getString(1));
		DateTime startTime = new DateTime(cursor.getLong(2));
		DateTime endTime = new DateTime(cursor.getLong(3));
		double distance = cursor.getDouble(4);
		String description = cursor.getString(5);
		Double startLatitude = null;
		Double startLongitude = null;
		Double endLatitude = null;
		Double endLongitude = null;

		// Location columns are read by name, and each coordinate is read only when it is not NULL,
		// so a missing value stays null rather than being read as a number.
		int colStartLatIndex = cursor.getColumnIndex(TripLogOpenHelper.COL_START_LATITUDE);
		int colStartLongIndex = cursor.getColumnIndex(TripLogOpenHelper.COL_START_LONGITUDE);
		int colEndLatIndex = cursor.getColumnIndex(TripLogOpenHelper.COL_END_LATITUDE);
		int colEndLongIndex = cursor.getColumnIndex(TripLogOpenHelper.COL_END_LONGITUDE);

		if (!cursor.isNull(colStartLatIndex))
			startLatitude = cursor.getDouble(colStartLatIndex);
		if (!cursor.isNull(colStartLongIndex))
			startLongitude = cursor.getDouble(colStartLongIndex);
		if (!cursor.isNull(colEndLatIndex))
			endLatitude = cursor.getDouble(colEndLatIndex);
		if (!cursor.isNull(colEndLongIndex))
			endLongitude = cursor.getDouble(colEndLongIndex);

		String startAddress = cursor.getString(cursor.getColumnIndex(TripLogOpenHelper.COL_START_LOCATION));
		String endAddress = cursor.getString(cursor.getColumnIndex(TripLogOpenHelper.COL_END_LOCATION));

		LocationModel startLocation = null;
		LocationModel endLocation = null;

		// A location is built only when both its latitude and longitude are present; otherwise the
		// address read above is dropped and the trip gets a null location.
		if (startLatitude != null && startLongitude != null)
			startLocation = new LocationModel(context, startLatitude, startLongitude, startAddress);
		if (endLatitude != null && endLongitude != null)
			endLocation = new LocationModel(context, endLatitude, endLongitude, endAddress);

		return new TripModel(id, purpose, startTime, endTime, distance, description, startLocation,
				endLocation);
	}

	private void notifyProviderOnTripChange() {
		// The false argument is notifyChange's syncToNetwork flag, so no sync is requested.
		context.getContentResolver().notifyChange(TripLogProvider.URI_TRIP_LOG, null, false);
	}

	/**
	 * Non-static so that onUpgrade can use the outer context to reach shared preferences.
	 */
	private class TripLogOpenHelper extends SQLiteOpenHelper {
		public static final String TABLE_TRIP_LOG = "trip_log";
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_PURPOSE = "purpose";
		public static final String COLUMN_START_TIME = "start_time";
		public static final String COLUMN_END_TIME = "end_time";
		public static final String COLUMN_DISTANCE = "distance";
		public static final String COL_DESCRIPTION = "description";
		public static final String COL_START_LATITUDE = "start_latitude";
		public static final String COL_START_LONGITUDE = "start_longitude";
		public static final String COL_END_LATITUDE = "end_latitude";
		public static final String COL_END_LONGITUDE = "end_longitude";
		public static final String COL_START_LOCATION = "start_location";
		public static final String COL_END_LOCATION = "end_location";

		/**
		 * SQLite Database version for Trip Log.
		 */
		private static final int DATABASE_VERSION = 3;
		/**
		 * A fresh install gets all twelve columns here at once, while a version 2 file gets the
		 * last seven through onUpgrade.
		 */
		private static final String DATABASE_CREATE = "create table " + TABLE_TRIP_LOG + "("
				+ COLUMN_ID + " integer primary key autoincrement, "
				+ COLUMN_PURPOSE + " text not null,"
				+ COLUMN_START_TIME + " integer,"
				+ COLUMN_END_TIME + " integer,"
				+ COLUMN_DISTANCE + " real,"
				+ COL_DESCRIPTION + " text,"
				+ COL_START_LATITUDE + " real,"
				+ COL_START_LONGITUDE + " real,"
				+ COL_END_LATITUDE + " real,"
				+ COL_END_LONGITUDE + " real,"
				+ COL_START_LOCATION + " text,"
				+ COL_END_LOCATION + " text);";
		private static final String TAG = "TripLogOpenHelper";

		TripLogOpenHelper(Context context, String databaseName) {
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + " ...");

			// An upgrade from version 2 marks the user as an original beta user through
			// BetaUserServices, using the default shared preferences.
			if (oldVersion == 2) {
				BetaUserServices beta_user_services = new BetaUserServices(PreferenceManager.getDefaultSharedPreferences(context));
				beta_user_services.setAsOriginalBetaUser();
			}

			if (oldVersion == 2 && newVersion == 3) {
				// The columns use the same names and types as DATABASE_CREATE, so an upgraded
				// table matches a fresh one. Existing rows get NULL in each, which reads back as a
				// null description and null locations.
				db.execSQL("alter table " + TABLE_TRIP_LOG + " add column " + COL_DESCRIPTION + " text");
				db.execSQL("alter table " + TABLE_TRIP_LOG + " add column " + COL_START_LATITUDE + " real");
				db.execSQL("alter table " + TABLE_TRIP_LOG + " add column " + COL_START_LONGITUDE + " real");
				db.execSQL("alter table " + TABLE_TRIP_LOG + " add column " + COL_END_LATITUDE + " real");
				db.execSQL("alter table " + TABLE_TRIP_LOG + " add column " + COL_END_LONGITUDE + " real");
				db.execSQL("alter table " + TABLE_TRIP_LOG + " add column " + COL_START_LOCATION + " text");
				db.execSQL("alter table " + TABLE_TRIP_LOG + " add column " + COL_END_LOCATION + " text");
			}

			Log.i(TAG, "Database upgrade complete");
		}

		/**
		 * Drops and recreates required tables.
		 * 
		 * @param database
		 */
		public void removeAndRecreate(SQLiteDatabase database) {
			// IF EXISTS keeps the drop from failing when the table is already gone, so onCreate
			// always runs against a schema without the table.
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIP_LOG);
			onCreate(database);
		}

	}
}
