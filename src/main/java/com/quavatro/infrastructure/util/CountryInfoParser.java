package com.quavatro.infrastructure.util;

import com.quavatro.ui.dialog.model.CountryInfo;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Looks a country up by name in the same plist country list that PlistParser reads.
 */
public final class CountryInfoParser {

    /**
     * The first entry whose name equals country, ignoring case, or null.
     */
    public static CountryInfo findByCountryName(String country, InputStream stream) {
        PlistParser parser = new PlistParser(stream);
        if (country == null || parser.arraysByKey == null) {
            return null;
        }
        for (ArrayList<CountryInfo> list : parser.arraysByKey.values()) {
            for (CountryInfo info : list) {
                if (country.equalsIgnoreCase(info.name)) {
                    return info;
                }
            }
        }
        return null;
    }
}
