/*
 * Holds a request's status code, -1 on failure, and the parsed JSON reply.
 */
package com.mivetro.utilities.net;

import org.json.JSONObject;

public class ResponceEntity {
    public JSONObject data;
    public int code;
}
