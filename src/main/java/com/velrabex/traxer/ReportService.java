package com.velrabex.traxer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReportService {
	private static final String TAG = "ReportService";
	
	/**
	 * Writes the filtered trips to a CSV file and returns its name. The name is returned even when
	 * writing stops on an exception.
	 */
	public static String createReport( Context context, TripReportFilter filter ) {
		List<TravelMode> purposes = filter.getPurposes();
		
		// Create a filename based on the content of the report
		String purposesInFile = "";
		// The list has no duplicates, so a size match means every purpose is selected. For
		// example, both purposes give "TraxerReport - All.csv", only Business gives "TraxerReport
		// - Business.csv", and none gives "TraxerReport - .csv".
		if( purposes.size() == TravelMode.values().length ) {
			purposesInFile = "All";
		} else {
			int count = 0;
			for( TravelMode p : purposes ) {
				if( count++ > 0 ) {
					purposesInFile = purposesInFile + " ";
				}
				purposesInFile = purposesInFile + p.toString();
			}
		}
        String filename = String.format("TraxerReport - %s.csv", purposesInFile);
		
		
		// Map all the results into a CSV file
  		List<String> columns = new ArrayList<String>();
    	columns.add("Category");
    	columns.add("Date");
    	columns.add("Time");
    	columns.add("Purpose");
    	columns.add("Origin");
    	columns.add("Destination");
    	columns.add("Duration (min)");
    	columns.add("Distance (mi)");
			
        CommaSeparatedValuesFile csvFile = new CommaSeparatedValuesFile(context, filename, columns);
        
	    // Get the results from the log using this filter
	    TraxerApplication app = (TraxerApplication)context.getApplicationContext();
	    TripLogDatabase log = app.getTripLog();
	    List<TripModel> trips = log.get(filter);

		// Date and time formatters
		DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM dd yyyy");
		// hh is a 12-hour clock, so the a field (AM/PM) is needed to tell morning from evening.
		DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("hh:mm a");
		
	    // What follows could be moved off the UI thread
	    try {
	    	// After one resolveAddress call returns false, no more lookups are tried for the rest
	    	// of this report. Later trips use whatever address is already stored.
	    	boolean continueAddressResolution = true;
		    csvFile.open();
			for( TripModel trip : trips ) {
				boolean locationUpdated = false;
				
				// Compute trip duration
				DateTime startTime = trip.getStartTime();
				DateTime endTime = trip.getEndTime();
				Duration duration = new Duration(startTime, endTime);
				
				// Round up to the nearest minute
				long durationSeconds = duration.getStandardSeconds();
				Log.d(TAG, String.format("durationSeconds=%d, %d, %d", durationSeconds, durationSeconds/60, durationSeconds%60));
				// Rounds up to whole minutes. For example, 125 s is 2 full minutes with 5 s left
				// over, giving 3; exactly 120 s gives 2.
				long durationMinutes = durationSeconds/60;
				if( (durationSeconds%60) != 0 ) {
					durationMinutes++;
				}
				
				// Get the addresses
				String startAddress = "";
				String endAddress = "";
				LocationModel startLocation = trip.getStartLocation();
				LocationModel endLocation = trip.getEndLocation();
				if( startLocation != null ) {
					// Resolve the address if necessary
					if( !startLocation.isAddressResolved() && continueAddressResolution) {
						// Try once to get an address
						continueAddressResolution = startLocation.resolveAddress();
						if( continueAddressResolution ) {
							locationUpdated = true;
						}
					}
					startAddress = startLocation.getAddress();
				}
				if( endLocation != null ) {
					// Resolve the address if necessary
					if( !endLocation.isAddressResolved() && continueAddressResolution ) {
						// Try once to get an address
						continueAddressResolution = endLocation.resolveAddress();
						if( continueAddressResolution ) {
							locationUpdated = true;
						}
					}
					endAddress = endLocation.getAddress();
				}
				
				List<String> record = new ArrayList<String>();
				// The Category column holds the purpose, and the Purpose column holds the trip
				// description.
				record.add(trip.getPurpose().toString());
				record.add(dateFormatter.print(startTime));
				record.add(timeFormatter.print(startTime));
				record.add(trip.getDescription().toString());
				record.add(startAddress);
				record.add(endAddress);
				record.add(String.valueOf(durationMinutes));
				// Prints one decimal place, so 12.34 becomes 12.3.
				record.add(String.format("%.1f", trip.getDistance()));
				csvFile.appendRecord(record);
				
				// If we were able to update one of the addresses including it in the report, update the database for future reports.
				if( locationUpdated ) {
					// Writes newly resolved addresses back so later reports need not look them up
					// again.
					log.update(trip);
				}
			}
			csvFile.close();
	    } catch (Exception e) {
        	Log.e(TAG, String.format("Exception: %s", e.toString()));
        }
	    
	    return filename;
	}
}
