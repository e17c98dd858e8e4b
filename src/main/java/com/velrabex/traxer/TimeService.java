/*
 * Supplies the current moment as a DateTime through an instance method.
 */
package com.velrabex.traxer;

import org.joda.time.DateTime;

public class TimeService {
	public DateTime getCurrentDateTime() {
		return new DateTime();
	}
}
