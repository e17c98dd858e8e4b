package com.velrabex.traxer;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The dates are optional and are null when built from purposes alone. TripLogDatabase.get keeps
 * the trips of these purposes that start at or after startDate and before endDate, where set.
 */
public class TripReportFilter {

	private List<TravelMode> purposes;
	private DateTime startDate;
	private DateTime endDate;

	TripReportFilter(List<TravelMode> purposes, DateTime startDate, DateTime endDate) {
		this.purposes = purposes;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public TripReportFilter(List<TravelMode> purposes) {
		this.purposes = purposes;
		this.startDate = null;
		this.endDate = null;
	}

	public List<TravelMode> getPurposes() {
		return purposes;
	}

	public DateTime getStartDate() {
		return startDate;
	}

	public DateTime getEndDate() {
		return endDate;
	}

}
