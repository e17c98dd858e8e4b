package com.velrabex.traxer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Holds the report criteria chosen in ReportActivity and hands the finished report to a share
 * chooser.
 */
public class ReportPresenter {
	private static final String TAG = "ReportPresenter";
	
	private ReportActivity view;
	private List<TravelMode> selectedPurposes;
	private DateTime rangeStart;
	private DateTime rangeEnd;
	
	public ReportPresenter( ReportActivity view ) {
		this.view = view;
		this.selectedPurposes = new ArrayList<TravelMode>();
	}
	
	/**
	 * The contains checks keep each purpose in the list at most once. ReportService compares the
	 * list size with the number of TravelMode values to name the file "All".
	 */
	public void selectedPurposeChanged( TravelMode purpose, boolean selected ) {
	    if( selected ) {
	    	if( !selectedPurposes.contains(purpose) ) {
	            selectedPurposes.add(purpose);
	    	}
	    } else {
	    	if( selectedPurposes.contains(purpose) ) {
	    		selectedPurposes.remove(purpose);
	    	}
	    }
	}
	
	/**
	 * Either end may be null, which leaves that side of the range open.
	 */
	public void dateRangeSelected( DateTime rangeStart, DateTime rangeEnd ) {
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}
	
	public
	void sendReport( Context context ) {
	    String filename = ReportService.createReport(context, new TripReportFilter(selectedPurposes, rangeStart, rangeEnd));
	    
	    // Make the file shareable
	    Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    i.putExtra(Intent.EXTRA_SUBJECT, "Traxer Report");
	    // The returned name is resolved with getFileStreamPath, so createReport must return a bare
	    // file name. The file is private; the app that takes it is granted reading through the
	    // FileProvider.
	    Uri uri = FileProvider.getUriForFile(context, "com.velrabex.traxer.reports", context.getFileStreamPath(filename));
	    i.putExtra(Intent.EXTRA_STREAM, uri);
	    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    try {
	        context.startActivity(Intent.createChooser(i, "Send report..."));
	    } catch (ActivityNotFoundException ex) {
	    	view.failedToSend("There are no email clients installed.");
	    }
	}
}
