package com.velrabex.traxer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Content provider for trips in Traxer's trip log.
 * 
 * URI format: content://com.velrabex.traxer.provider/trip_log - access to all trips, no querying
 * 
 */
public class TripLogProvider extends ContentProvider {
  /**
   * Static, so every provider instance shares the log that onCreate takes from the application.
   */
  private static final String TAG = "TripLogProvider";
  private static TripLogDatabase database;

  public static final String SCHEME = "content://";
  public static final String AUTHORITY = "com.velrabex.traxer.provider";
  /**
   * The only URI that query answers. TRIP_LOG is the same address as a string.
   */
  public static final Uri URI_TRIP_LOG = Uri.parse(SCHEME + AUTHORITY + "/trip_log");
  public static final String TRIP_LOG = SCHEME + AUTHORITY + "/trip_log";
  public static final String TRIP_BASE = SCHEME + AUTHORITY + "/trip_log/";

  public TripLogProvider() {
    Log.d(TAG, "Contructor");
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    Log.d(TAG, "delete");
    // Implement this to handle requests to delete one or more rows.
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#getType(android.net.Uri)
   */
  @Override
  public String getType(Uri uri) {
    Log.d(TAG, "getType");
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Log.d(TAG, "insert");
    // Implement this to handle requests to insert a new row.
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#onCreate()
   */
  @Override
  public boolean onCreate() {
    Log.d(TAG, "onCreate");

    // The application context must be a TraxerApplication, or this cast throws ClassCastException.
    TraxerApplication application = (TraxerApplication) getContext().getApplicationContext();
    database = application.getTripLog();

    return true;
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Log.d(TAG, "query");

    // Exact equality is required, so a URI with extra path or query parts is not matched.
    if (URI_TRIP_LOG.equals(uri) == true) {
        Cursor result = database.queryAll();
        // Registers the cursor for change notices that TripLogDatabase sends after save and
        // update. Projection, selection and sortOrder are ignored: every column is returned,
        // newest first.
        result.setNotificationUri(this.getContext().getContentResolver(), URI_TRIP_LOG);
        return result;
      }
      else if (uri.toString().startsWith(TRIP_BASE) == true) {
        // TODO - Support trip by id
        throw new UnsupportedOperationException("Not yet implemented");

      }

    // Implement this to handle query requests from clients.
    throw new UnsupportedOperationException("Not yet implemented");

  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    Log.d(TAG, "update");
    // Implement this to handle requests to update one or more rows.
    throw new UnsupportedOperationException("Not yet implemented");
  }

}
