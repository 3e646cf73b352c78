/*
 * Sends event data to a fixed HTTPS endpoint and JSON payloads to a given URL, each call blocking
 * on the calling thread. sendGet appends a client time parameter and an MD5 hash parameter to the
 * query string through addAdditionParams, concatenateParam and getMD5, then reports the body or
 * status to a ResponseListener. sendPost decodes a saved event and posts it form-encoded. Both
 * check the body against the accepted status only by logging. sendRequest posts JSON and returns a
 * ResponceEntity instead of using a callback, and each of the three methods disconnects in a
 * finally block.
 */
package play.war.backoffice.net;

import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import play.war.backoffice.ResponseCode;
import play.war.backoffice.net.requests.TLSSocketFactory;
import com.mivetro.profiling.utilities.ConvertSavedEventForSend;
import play.war.backoffice.utilities.Log;

public class HTTPRequest {
    private static final String USER_AGENT = "Mozilla/5.0";
    private static final String CONTENT_VALUE = "application/x-www-form-urlencoded";
    /**
     * Compared after all spaces are stripped from the body, so a body with spaces around the colon
     * still matches, and it only needs to appear somewhere in the body.
     */
    private static final String VALID_RESPONSE = "{\"Status\":\"Accepted\"}";

    /**
     * Reports through the listener the body with 200 on success, null with the status for any
     * other status, null with -1 for null or empty content, and null with ResponseCode.ERROR when
     * an exception is thrown.
     */
    public static void sendGet(String content, ResponseListener listener) {
        HttpURLConnection con = null;
        try {
            if (content != null && !content.isEmpty()) {
                // The content is not encoded here and becomes the query string as given, after the
                // extra parameters are appended.
                String url = "https://events.example/HandleEvent.php?" + addAdditionParams(content);
                Log.log("[HTTPRequest]  send get = " + url);

                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                //add request header
                con.setRequestProperty("User-Agent", USER_AGENT);

                // getResponseCode sends the request and blocks until the status line arrives.
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    // Lines are joined without their line breaks, so a multi-line body arrives as
                    // one line.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    // validateResponse only logs, so the body still goes to the listener even when
                    // it lacks the accepted status.
                    validateResponse(response.toString());
                    if (listener != null)
                        listener.response(response.toString(), responseCode);
                } else {
                    Log.log("Something wrong, Responce code = " + responseCode);
                    listener.response(null, responseCode);
                }
            } else {
                listener.response(null, -1);
            }
        } catch (Exception e) {
                listener.response(null, ResponseCode.ERROR);
                Log.log("[HTTPRequest][sendGet] error = " + e.getMessage());
        } finally {
            // con is still null when content was empty or opening failed, hence the check before
            // disconnecting.
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * Uses the same reporting rules as sendGet, with -1 also used when the saved content cannot be
     * parsed, and sends the event as the request body instead of in the URL.
     */
    public static void sendPost(String content, ResponseListener listener) {
        HttpURLConnection con = null;
        try {
            if (content != null && !content.isEmpty()) {
                ConvertSavedEventForSend eventForSend = new ConvertSavedEventForSend(content);

                // The return still passes through finally, where con is null, so nothing is
                // disconnected.
                if (eventForSend.isError()) {
                    Log.log("[HTTPRequest][sendPost] error = Can't parse saved event.");
                    listener.response(null, -1);
                    return;
                } else if (Log.enableLogs) {
                    // The message is built only when logging is enabled, which avoids formatting
                    // the event text otherwise.
                    Log.log("[HTTPRequest]  send post url = " + "https://events.example/Event.php" + " Content = " + eventForSend.getEvent());
                }

                URL url = new URL("https://events.example/Event.php");
                con = (HttpURLConnection) url.openConnection();

                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", USER_AGENT);
                con.setRequestProperty("Content-Type", CONTENT_VALUE);

                //Execute HTTP Post Request
                byte[] contentValue = eventForSend.getEvent().getBytes();
                // The length is the byte count from the platform default charset used by getBytes,
                // which differs from the character count for multibyte text.
                con.setRequestProperty("Content-Length", contentValue.length + "");
                // setDoOutput must be set before getOutputStream is called.
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(contentValue);
                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    validateResponse(response.toString());
                    if (listener != null)
                        listener.response(response.toString(), responseCode);
                } else {
                    Log.log("Something wrong, Responce code = " + responseCode);
                    listener.response(null, responseCode);
                }

            } else {
                listener.response(null, -1);
            }
        } catch (Exception e) {
            listener.response(null, ResponseCode.ERROR);
            Log.log("[HTTPRequest][sendGet] error = " + e.getMessage());
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * Returns the status with the parsed JSON body. code is 0 when any step throws or the body is
     * not valid JSON, and data stays null unless parsing succeeds. Null content throws at getBytes
     * and so also yields code 0.
     */
    public static ResponceEntity sendRequest(String req_url, String content) {
        ResponceEntity response = new ResponceEntity();
        HttpURLConnection con = null;
        try {

            // On API levels 16 to 20 the default SSL socket factory is replaced with
            // TLSSocketFactory. This is process-wide, so it applies to every HttpsURLConnection
            // opened afterwards, not just this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HttpsURLConnection.setDefaultSSLSocketFactory(
                        new TLSSocketFactory());
            }


            byte[] postData = content.getBytes();
            URL url = new URL(req_url);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Length", Integer.toString(postData.length));
            con.setDoOutput(true);
            // Caches are disabled so no cached response is used for the POST.
            con.setUseCaches(false);
            // Send post request
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();
            // The status is stored before the body is read, so a later read or parse failure still
            // overrides it with 0.
            response.code = con.getResponseCode();
            // A 200 only adds a log line, and any other status does not skip reading the body.
            if (response.code == HttpsURLConnection.HTTP_OK) { //success
                Log.log("[HTTPRequest][sendRequest] content: " + content);
            }

            // The body is read whatever the status. If getInputStream throws, as HttpURLConnection
            // does for error statuses, the outer catch sets code to 0.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer s = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                s.append(inputLine);
            }
            in.close();
            try {
                response.data = new JSONObject(s.toString());
            } catch (Exception e) {
                response.data = null;
                // 0 marks failure, so a 200 with a non-JSON body is reported the same way as a
                // network error.
                response.code = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.code = 0;
        } finally {
            if (con != null)
                con.disconnect();
        }
        return response;
    }

    /**
     * Logs a warning when the body is null, empty or lacks the accepted status after spaces are
     * removed. It returns nothing and does not change what the callers report.
     */
    private static void validateResponse(String response) {
        if (response == null || response.isEmpty()) {
            Log.warning("[HTTPRequest][validateResponse] Warning! Response is null or empty.");
        } else {
            String localResponse = response.replace(" ", "");
            if (!localResponse.contains(VALID_RESPONSE))
                Log.warning("[HTTPRequest][validateResponse] Warning! Fail save event on the server, response = " + response);
        }
    }

    /**
     * Finds the last "name=" and scans backwards, collecting characters until a 'p', to read the
     * number of the last parameter. For "...&p3name=x" the digits "3" give 3, so bo_ClientTime is
     * appended as p4 and bo_HashSum as p5. The hash covers the string that already holds the p4
     * parameter. A failed parse keeps the scan going, and content is returned unchanged when
     * "name=" is absent or at index 0 or no positive number is found.
     */
    private static String addAdditionParams(String content) {
        String result = content;
        int lastParamIndex = result.lastIndexOf("name=");
        if (lastParamIndex > 0) {
            StringBuilder numberParamBuilder = new StringBuilder();
            for (int i = lastParamIndex - 1; i >= 0; --i) {
                char ch = content.charAt(i);
                if (ch == 'p') {
                    int numberParam = 0;
                    try {
                        numberParam = Integer.parseInt(numberParamBuilder.toString());
                    } catch (Exception e) {
                        // not a parameter number, keep scanning backwards
                    }
                    if (numberParam > 0) {
                        ++numberParam;
                        // The client time is whole seconds since the epoch, cast to int.
                        result = concatenateParam(result, "bo_ClientTime", "Integer", numberParam++, (int) (System.currentTimeMillis() / 1000) + "");
                        result = concatenateParam(result, "bo_HashSum", "String", numberParam++, getMD5(result));
                        break;
                    }
                } else {
                    numberParamBuilder.insert(0, ch);
                }
            }
        }
        return result;
    }

    /**
     * Appends three parameters that share one number. For number 4 and name bo_ClientTime it adds
     * "&p4name=bo_ClientTime&p4type=Integer&p4value=" followed by the value, without URL-encoding.
     */
    private static String concatenateParam(String content, String name, String type, int number, String value) {
        StringBuilder sb = new StringBuilder(content);
        sb.append("&").append('p').append(number).append("name").append("=").append(name)
                .append("&").append('p').append(number).append("type").append("=").append(type)
                .append("&").append('p').append(number).append("value").append("=").append(value);

        return sb.toString();
    }

    /**
     * Returns the lowercase hex MD5 of content, taken in the platform default charset, or the
     * literal NoSuchAlgorithm if getting or running the digest throws.
     */
    private static String getMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(content.getBytes());
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1, 3) keeps two digits with
                // any leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
                hexString.append(Integer.toHexString(0x0100 + (hash[i] & 0x00FF)).substring(1, 3));
            }

            return hexString.toString();
        } catch (Exception nsae) {
        }

        return "NoSuchAlgorithm";
    }
}
