// Stand-in for Google Play services' exception (the services are not available here).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * Takes a message in this stub, where Play services' takes an error code.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
