// Stand-in for Google Play services' exception (the services are not available here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    /**
     * Takes only a message in this stub, where Play services' also takes a status code and an
     * Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
