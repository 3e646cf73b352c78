/*
 * Callback receiving a JSON response and its HTTP status code.
 */
package com.mivetro.utilities.net;

import org.json.JSONObject;

public interface RequestListener {
    void responseResult(JSONObject result, int code);
}
