/*
 * Fills one list row per trip from a cursor over the trip log table, such as the one
 * TripLogDatabase.queryAll returns. newView inflates the row layout, then bindView reads the
 * trip's columns by name and sets the purpose icon, start date, start time and distance.
 */
package com.velrabex.traxer;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TripViewAdapter extends CursorAdapter {

	private LayoutInflater inflater;

	/**
	 * CursorAdapter needs an _id column in the cursor, which queryAll includes.
	 */
	public TripViewAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView viewPurpose = (ImageView) view.findViewById(R.id.log_item_purpose);
		TextView viewDate = (TextView) view.findViewById(R.id.log_item_date);
		TextView viewTime = (TextView) view.findViewById(R.id.log_item_time);
		TextView viewDistance = (TextView) view.findViewById(R.id.log_item_distance);

		// Columns are looked up by name, so their order in the cursor does not matter, but each of
		// these four must be present.
		TravelMode purpose = TravelMode.valueOf(cursor.getString(cursor.getColumnIndex("purpose")));
		DateTime startTime = new DateTime(cursor.getLong(cursor.getColumnIndex("start_time")));
		DateTime endTime = new DateTime(cursor.getLong(cursor.getColumnIndex("end_time")));
		double distance = cursor.getDouble(cursor.getColumnIndex("distance"));

		// Set the icon
		if (purpose == TravelMode.Business) {
			viewPurpose.setBackgroundResource(R.drawable.ic_business);
		} else {
			viewPurpose.setBackgroundResource(R.drawable.ic_personal);
		}

		// Set the date
		DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM dd");
		viewDate.setText(dateFormatter.print(startTime));

		// A start at 15:05 shows as 3:05 PM.
		DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mm a");
		viewTime.setText(timeFormatter.print(startTime));

		// A distance of 12.34 shows as 12.3 mi.
		viewDistance.setText(String.format("%.1f mi", distance));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing false for attachToRoot returns the row unattached, leaving the list to add it.
		return inflater.inflate(R.layout.trip_log_item, parent, false);
	}

}
