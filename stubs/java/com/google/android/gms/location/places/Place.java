// Stand-in for play-services-places' Place (not served for android.support): a named place with
// an address and coordinates, taken from the small built-in table below (no lookup service).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class Place {
    /** name|other names ; address ; latitude ; longitude */
    private static final String[] PLACES = {
            "Goa|Panaji|Panjim;Panaji, Goa, India;15.4909;73.8278",
            "Calangute;Calangute, Goa, India;15.5439;73.7553",
            "Bengaluru|Bangalore;Bengaluru, Karnataka, India;12.9716;77.5946",
            "Mumbai|Bombay;Mumbai, Maharashtra, India;19.0760;72.8777",
            "New Delhi|Delhi;New Delhi, Delhi, India;28.6139;77.2090",
            "Chennai|Madras;Chennai, Tamil Nadu, India;13.0827;80.2707",
            "Kochi|Cochin;Kochi, Kerala, India;9.9312;76.2673",
            "Jaipur;Jaipur, Rajasthan, India;26.9124;75.7873",
            "Lisbon|Lisboa;Lisbon, Portugal;38.7223;-9.1393",
            "Porto;Porto, Portugal;41.1579;-8.6291",
            "London;London, United Kingdom;51.5074;-0.1278",
            "Paris;Paris, France;48.8566;2.3522",
            "Barcelona;Barcelona, Spain;41.3874;2.1686",
            "Amsterdam;Amsterdam, Netherlands;52.3676;4.9041",
            "Rome|Roma;Rome, Italy;41.9028;12.4964",
    };

    private final String mName;
    private final String mAddress;
    private final LatLng mLatLng;

    public Place(String name, String address, LatLng latLng) {
        mName = name;
        mAddress = address;
        mLatLng = latLng;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    @Override
    public String toString() {
        return "Place{" + mName + ", " + mAddress + ", " + mLatLng + "}";
    }

    /**
     * The table's place for what a user typed: a name (or other name) equal to it, else one that
     * starts with it, else an address containing it; case is ignored. Null when nothing matches.
     */
    public static Place find(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ENGLISH);
        if (q.length() < 2) return null;
        for (int pass = 0; pass < 3; pass++) {
            for (String row : PLACES) {
                String[] f = row.split(";");
                boolean match = false;
                for (String name : f[0].split("\\|")) {
                    String n = name.toLowerCase(Locale.ENGLISH);
                    match |= pass == 0 ? n.equals(q) : pass == 1 && n.startsWith(q);
                }
                if (pass == 2) match = f[1].toLowerCase(Locale.ENGLISH).contains(q);
                if (match) {
                    return new Place(f[0].split("\\|")[0], f[1],
                            new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3])));
                }
            }
        }
        return null;
    }
}
