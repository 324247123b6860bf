/*
 * Replaces android.location.Geocoder under Robolectric, so the app's address lookups never leave
 * the machine. isPresent always reports a geocoder, and both lookups answer from the static places
 * list that a test fills.
 */
package com.lanterix.qst.qianping;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The host's geocoding service (a phone's Geocoder answers from its provider): the places a run sets. */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Shared by every Geocoder instance and not cleared in this class, so entries a test adds stay
     * until something removes them.
     */
    public static final List<Address> places = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // The coordinates and maxResults are ignored. A copy is returned, so callers can't change
        // places through the result.
        return new ArrayList<>(places);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        // This is a substring match on the feature name. Places with a null feature name are
        // skipped, and an empty query matches every named place.
        for (Address a : places) if (a.getFeatureName() != null && a.getFeatureName().contains(locationName)) found.add(a);
        return found;
    }
}
