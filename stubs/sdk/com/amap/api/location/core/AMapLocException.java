// Stand-in for the AMap location SDK's AMapLocException: the error code of a fix (0 = none).
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    private int errorCode;

    public AMapLocException() {
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
