/*
 * Trip purposes, Personal or Business; reports name them by toString.
 */
package com.velrabex.traxer;

public enum TravelMode {
	Personal,
	Business,
}
