/*
 * Robolectric shadow for Geocoder: getFromLocation ignores the coordinates and the limit, and
 * returns the shared static list that tests assign.
 */
package com.valrerel.newstroe;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The address every Geocoder of the run gives, as a device's geocoder would for the position. */
@Implements(Geocoder.class)
public class FixedGeocoder {

	static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Every caller gets the same list object back.
		return addresses;
	}
}
