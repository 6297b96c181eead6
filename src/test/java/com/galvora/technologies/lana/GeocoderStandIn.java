/*
 * Replaces Geocoder in Robolectric tests that name it in @Config. Every reverse lookup returns the
 * one address last given to answer, whatever the coordinates.
 */
package com.galvora.technologies.lana;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the geocoding service that Android's Geocoder asks, which can't be had here: it
 * answers every lookup with the address the test chose, or none.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    /**
     * It is static and never reset between tests, so a test must call answer before opening a
     * screen that looks up an address.
     */
    static Address address;

    /** The address that lookups answer with from now on; a null city gives no address. */
    static void answer(String city, String country) {
        // A null city clears the address even if a country is given.
        address = null;
        if (city != null) {
            address = new Address(Locale.getDefault());
            address.setLocality(city);
            address.setCountryName(country);
        }
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        if (address != null) {
            addresses.add(address);
        }
        return addresses;
    }
}
