/*
 * Turns one saved event line of numbered form parameters
 * (p1name=..&p1type=..&p1value=..&p2name=..) into the body that HTTPRequest posts. The constructor
 * parses at once, and callers check isError before reading getEvent. Parameters are sorted by type
 * into three maps, while bo_AppId is kept apart. The maps are written as one JSON object with "s",
 * "d" and "i" arrays. The body is "AppId=<id>&Params=<json>&md5=<hash>".
 */
package com.mivetro.profiling.utilities;

import com.mivetro.utilities.JsonEscape;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConvertSavedEventForSend {
    private String event;
    /**
     * One map per type, from encoded parameter name to raw value text. A repeated name keeps the
     * last value.
     */
    private HashMap<String, String> mapDouble;
    private HashMap<String, String> mapString;
    private HashMap<String, String> mapLong;
    /**
     * Set when a marker or bo_AppId is missing or anything throws; getEvent stays null then.
     */
    private boolean error;

    public ConvertSavedEventForSend(String savedEvent) {
        mapDouble = new HashMap<>();
        mapString = new HashMap<>();
        mapLong = new HashMap<>();
        parse(savedEvent);
    }

    public String getEvent() {
        return event;
    }

    public boolean isError() {
        return error;
    }

    private void parse(String savedEvent) {
        try {
            String appId = null;
            int indexName = 1,
                    nextParamPosition = 0;

            // Each pass handles one index. The 10000 cap bounds the loop even if positions stop
            // advancing.
            while (nextParamPosition < savedEvent.length() && indexName < 10000) {
                String paramName = "p" + indexName + "name=",
                        paramType = "&p" + indexName + "type=",
                        paramValue = "&p" + indexName + "value=";

                int namePosition = savedEvent.indexOf(paramName, nextParamPosition);
                if (namePosition < 0) {
                    error = true;
                    return;
                }
                int typePosition = savedEvent.indexOf(paramType, nextParamPosition);
                if (typePosition < 0) {
                    error = true;
                    return;
                }
                int valuePosition = savedEvent.indexOf(paramValue, nextParamPosition);
                if (valuePosition < 0) {
                    error = true;
                    return;
                }

                indexName++;
                String nextName = "&p" + indexName + "name=";
                // The search for the next "&pNname=" starts at the beginning of the string. When
                // none exists, the current value runs to the end.
                nextParamPosition = savedEvent.indexOf(nextName);
                if (nextParamPosition == -1)
                    nextParamPosition = savedEvent.length();

                // For
                // "p1name=bo_AppId&p1type=String&p1value=42&p2name=lvl&p2type=Integer&p2value=3"
                // the first pass gives appId "42" and the second puts lvl=3 into mapLong.
                String originalName = savedEvent.substring(namePosition + paramName.length(), typePosition),
                        originalType = savedEvent.substring(typePosition + paramType.length(), valuePosition),
                        originalValue = savedEvent.substring(valuePosition + paramValue.length(), nextParamPosition);

                if (originalName.equals("bo_AppId")) {
                    appId = originalValue;
                    // The app id stays out of the maps. The loop still moves on because
                    // nextParamPosition was already advanced.
                    continue;
                }

                originalName = convertForJson(originalName);
                // Any type other than String, Integer or Double is dropped.
                if (originalType.equals("String")) {
                    originalValue = convertForJson(originalValue);
                    mapString.put(originalName, originalValue);
                } else if (originalType.equals("Integer")) {
                    // Numeric values go into the JSON unquoted and unchanged, so they must already
                    // be valid JSON numbers.
                    mapLong.put(originalName, originalValue);
                } else if (originalType.equals("Double")) {
                    mapDouble.put(originalName, originalValue);
                }
            }

            int clientTime = (int) (System.currentTimeMillis() / 1000);
            // Always added, replacing any saved bo_ClientTime. So mapLong is never empty and the
            // "i" array is always written.
            mapLong.put("bo_ClientTime", "" + clientTime);

            // A line without bo_AppId fails even when every other parameter parsed.
            if (appId == null) {
                error = true;
                return;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("{");

            if (mapString.size() > 0) {
                builder.append("\"s\":[");
                Set<Map.Entry<String, String>> entries = mapString.entrySet();
                // HashMap order decides array order and can vary, but the MD5 is taken from the
                // same string that is sent.
                for (Map.Entry<String, String> one : entries) {
                    String key = one.getKey();
                    String value = one.getValue();
                    if (key == null || value == null)
                        continue;
                    builder.append("{\"");
                    builder.append(key);
                    builder.append("\":");
                    builder.append("\"");
                    builder.append(value);
                    builder.append("\"");
                    builder.append("},");
                }
                builder.deleteCharAt(builder.length() - 1);
                builder.append("],");
            }

            if (mapDouble.size() > 0) {
                //{"d":[{"ip":34.35},{"is":36.34}],
                builder.append("\"d\":[");
                Set<Map.Entry<String, String>> entries = mapDouble.entrySet();
                for (Map.Entry<String, String> one : entries) {
                    String key = one.getKey();
                    String value = one.getValue();
                    if (key == null || value == null)
                        continue;
                    builder.append("{\"");
                    builder.append(key);
                    builder.append("\":");
                    builder.append(value);
                    builder.append("},");
                }
                builder.deleteCharAt(builder.length() - 1);
                builder.append("],");
            }

            if (mapLong.size() > 0) {
                //"i":[{"ip":34},{"1s":36}]}
                builder.append("\"i\":[");
                Set<Map.Entry<String, String>> entries = mapLong.entrySet();
                for (Map.Entry<String, String> one : entries) {
                    String key = one.getKey();
                    String value = one.getValue();
                    if (key == null || value == null)
                        continue;
                    builder.append("{\"");
                    builder.append(key);
                    builder.append("\":");
                    builder.append(value);
                    builder.append("},");
                }
                builder.deleteCharAt(builder.length() - 1);
                builder.append("],");
            }

            // Drops the comma after the last array; the "i" array guarantees one is there.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("}");
            // The hash covers the JSON after URL decoding, not the encoded text placed in the
            // body.
            String md5 = getMD5(URLDecoder.decode(builder.toString(), "UTF-8"));

            builder.insert(0, "Params=");
            builder.append("&");

            builder.insert(0, "AppId=" + appId + "&");
            builder.append("md5=").append(md5);

            event = builder.toString();

        } catch (Exception e) {
            error = true;
            LogProfiling.log("[ConvertSavedEventForSend][parse] Can't parse saved string. Error = " + e.getMessage());
        }
    }

    /**
     * Decodes the form value, escapes it with JsonEscape for use inside a JSON string, then
     * re-encodes it so it still travels as form data. On failure the literal "UnsupportedEncoding"
     * replaces the value.
     */
    private String convertForJson(String value) {
        String result;
        try {
            result = URLDecoder.decode(value);
            result = JsonEscape.escape(result);
            result = URLEncoder.encode(result, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            result = "UnsupportedEncoding";
        }

        return result;
    }

    private String getMD5(String text) {
        String md5 = "NoSuchAlgorithm";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Same hex step as in HTTPRequest: OR with 0x100, then keep the last two digits,
                // so 0x0A becomes "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            md5 = sb.toString();
        } catch (Exception e) {
        }
        return md5;
    }


}
