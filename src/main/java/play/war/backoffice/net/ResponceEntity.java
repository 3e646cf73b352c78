/*
 * Result of sendRequest: HTTP status, 0 on failure, and parsed JSON body or null.
 */
package play.war.backoffice.net;

import org.json.JSONObject;

public class ResponceEntity {
    public int code = 0;
    public JSONObject data = null;
}
