/*
 * Posts one saved event to the profiling server as a form-encoded body and reports the result
 * through a ResponseListener. sendPost converts the saved line with ConvertSavedEventForSend,
 * writes the body, and reads the reply only on HTTP 200. It then checks the reply against the
 * accepted-status JSON and hands the reply text and code to the listener. The listener gets -1 for
 * empty or unparseable input, the server's code for a non-200 reply, and ResponseCode.ERROR for
 * any exception. The private helpers add a client time and an MD5 checksum as extra numbered
 * parameters in the same pN format.
 */
package com.mivetro.profiling.net;

import com.mivetro.profiling.ResponseCode;
import com.mivetro.profiling.utilities.ConvertSavedEventForSend;
import com.mivetro.profiling.utilities.LogProfiling;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class HTTPRequest {
    private static final String CONTENT_VALUE = "application/x-www-form-urlencoded";
    /**
     * A reply counts as accepted when it contains this text after its spaces are removed, so
     * {"Status": "Accepted"} matches too.
     */
    private static final String VALID_RESPONSE = "{\"Status\":\"Accepted\"}";

    /**
     * Runs synchronously: connecting, writing and reading all block the calling thread until the
     * server answers or an exception is thrown.
     */
    public static void sendPost(String savedEvent, ResponseListener listener) {
        HttpURLConnection connection = null;
        try {
            // Empty input is rejected before any connection is opened.
            if (savedEvent == null || savedEvent.isEmpty()) {
                listener.response(null, -1);
                return;
            }
            ConvertSavedEventForSend convert = new ConvertSavedEventForSend(savedEvent);
            if (convert.isError()) {
                LogProfiling.log("[HTTPRequest][sendPost] error = Can't parse saved event.");
                listener.response(null, -1);
                return;
            }
            if (LogProfiling.enableLogs) {
                LogProfiling.log("[HTTPRequest] " +
                        " send post url = " + "https://profiling-events.example/ProfilingEvent.php" +
                        " Content = " + convert.getEvent());
            }
            URL url = new URL("https://profiling-events.example/ProfilingEvent.php");
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", CONTENT_VALUE);

            // Content-Length below comes from this byte array, not from the string length, so
            // multi-byte characters still give a correct header.
            byte[] postData       = convert.getEvent().getBytes();

            connection.setRequestProperty("Content-Length", (postData.length + ""));

            // Must be set before getOutputStream, which is what allows a request body to be
            // written.
            connection.setDoOutput(true);

            // Send POST request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            // Reading the status code completes the request. For any code other than 200 the body
            // is not read and the listener gets a null reply.
            final int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogProfiling.log("Something wrong, Responce code = " + responseCode);
                listener.response(null, responseCode);
                return;
            }

            // Get Response
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            String responseString = response.toString();

            // Only logs a warning, so the reply reaches the listener even when it lacks the
            // accepted status.
            validateResponse(responseString);

            if (listener != null)
                listener.response(responseString, responseCode);
        } catch (Exception e) {
            // Any failure, such as an unreachable host or a write error, is reported as
            // ResponseCode.ERROR with a null reply.
            listener.response(null, ResponseCode.ERROR);
            LogProfiling.log("[HTTPRequest][sendGet] error = " + e.getMessage());
        } finally {
            // Runs on every path after the connection is opened, including the early return for
            // non-200 codes.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    private static void validateResponse(String response) {
        if (response == null || response.isEmpty()) {
            LogProfiling.warning("[HTTPRequest][validateResponse] Warning! Response is null or empty.");
            return;
        }
        if (!response.replace(" ", "").contains(VALID_RESPONSE)) {
            LogProfiling.warning("[HTTPRequest][validateResponse] Warning! Fail save event on the server, response = " + response);
        }
    }


    /**
     * Appends two numbered parameters after the last one: bo_ClientTime in whole seconds, then
     * bo_HashSum, the MD5 of the string with the time already added. The last index is found by
     * walking left from the last "name=" and collecting characters up to a 'p'. For
     * "...&p3name=lvl..." it collects "3", so the new parameters are p4 and p5. If that text is
     * not a positive number the walk continues further left. If no index is found, the input is
     * returned unchanged.
     */
    private static String addAdditionParams(String savedEvent) {
        int lastParam = savedEvent.lastIndexOf("name=");
        if (lastParam > 0) {
            StringBuilder indexParseString = new StringBuilder();
            // Walk back from the last "name=" to read the index of the last parameter
            for (int i = lastParam - 1; i >= 0; i--) {
                char symbol = savedEvent.charAt(i);
                int lastParamIndex = 0;
                if (symbol != 'p') {
                    indexParseString.insert(0, symbol);
                } else {
                    try {
                        lastParamIndex = Integer.parseInt(indexParseString.toString());
                    } catch (Exception e) { }
                    if (lastParamIndex > 0) {
                        lastParamIndex++;

                        String event = concatenateParam(
                                savedEvent, "bo_ClientTime", "Integer", lastParamIndex,
                                "" + (int) (System.currentTimeMillis() / 1000)
                        );

                        return concatenateParam(
                                event, "bo_HashSum", "String", lastParamIndex + 1,
                                getMD5(event)
                        );
                    }
                }
            }
        }
        return savedEvent;
    }

    /**
     * Builds "&pNname=<name>&pNtype=<type>&pNvalue=<value>" for index N. The name and value are
     * appended as given, without URL encoding.
     */
    private static String concatenateParam(String event, String paramName, String paramType, int lastParamIndex,
                                           String paramValue) {
        return new StringBuilder(event).append("&")
                .append('p').append(lastParamIndex).append("name")
                .append("=").append(paramName).append("&")
                .append('p').append(lastParamIndex).append("type")
                .append("=").append(paramType).append("&")
                .append('p').append(lastParamIndex).append("value")
                .append("=").append(paramValue)
                .toString();
    }

    private static String getMD5(String text) {
        String md5 = "NoSuchAlgorithm";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so dropping the first one keeps any
                // leading zero: byte 0x0A gives "10a" and then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            md5 = sb.toString();
        } catch (Exception e) {
        }
        return md5;
    }

}
