/*
 * Callback for HTTPRequest, given the reply text or null, plus a status code.
 */
package com.mivetro.profiling.net;

public interface ResponseListener {
    void response(String response, int responseCode);
}
