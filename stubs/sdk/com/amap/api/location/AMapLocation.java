// Stand-in for the AMap location SDK's AMapLocation: a Location with country, province and an error holder.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private String country;
    private String province;
    private AMapLocException exception = new AMapLocException();

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
