// Stand-in for tanapruk's reverse-geocode library (not served here): the country of a position
// through the platform's Geocoder.
package com.tanapruk.reversegeocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeListBuilder {
    /** ISO 3166 alpha-3 code of the country at the position, or null where none is known. */
    public static String getCountryId(Context context, double latitude, double longitude) throws IOException {
        List<Address> addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(latitude, longitude, 1);
        if (addresses == null || addresses.isEmpty() || addresses.get(0).getCountryCode() == null)
            return null;
        return new Locale("", addresses.get(0).getCountryCode()).getISO3Country();
    }
}
