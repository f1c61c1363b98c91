// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api), served only
// as an AAR: a failed call with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
