/*
 * Collects named event parameters, each tagged with a type constant, and renders them as one line
 * of URL-encoded triplets. The typed put methods turn each value into text and pass it to put,
 * which skips nulls. toEventLine walks the map in insertion order and numbers the entries from 1.
 */
package play.war.backoffice;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import play.war.backoffice.utilities.Log;

/**
 * Произвольные параметры события: имя -> тип и значение.
 * The event controllers save them as one line of the events file:
 * p1name=..&p1type=..&p1value=..&p2name=.. (names and values URL-encoded).
 */
public class CustomParams {
    /**
     * LinkedHashMap keeps first-insertion order. A name that is put again takes the new type and
     * value but keeps its original number in the line.
     */
    private final LinkedHashMap<String, String[]> params = new LinkedHashMap<String, String[]>();   // имя -> {тип, значение}

    public void putString(String name, String value) {
        put(name, Constants.PARAMETER_TYPE_STRING, value);
    }

    public void putInteger(String name, int value) {
        put(name, Constants.PARAMETER_TYPE_INTEGER, Integer.toString(value));
    }

    public void putLong(String name, long value) {
        // Longs share the integer type tag; only the text differs.
        put(name, Constants.PARAMETER_TYPE_INTEGER, Long.toString(value));
    }

    public void putDouble(String name, double value) {
        put(name, Constants.PARAMETER_TYPE_DOUBLE, Double.toString(value));
    }

    public void putBoolean(String name, boolean value) {
        // Booleans are sent with the string type, as the text true or false.
        put(name, Constants.PARAMETER_TYPE_STRING, Boolean.toString(value));
    }

    public int size() {
        return params.size();
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    /**
     * The saved-event line of these parameters (the format that ConvertSavedEventForSend reads)
     */
    public String toEventLine() {
        StringBuilder line = new StringBuilder();
        int number = 1;
        for (Map.Entry<String, String[]> param : params.entrySet()) {
            // The separator goes before every entry but the first. An empty map therefore yields
            // an empty line, and a single entry has no leading '&'.
            if (number > 1)
                line.append('&');
            // Only the name and the value are URL-encoded; the type constant is written as is. For
            // example, putString("a b", "x") writes the name of entry 1 as a+b, because URLEncoder
            // turns a space into '+'.
            line.append(Constants.PARAMETER_PREFIX).append(number).append(Constants.PARAMETER_NAME).append('=').append(encode(param.getKey()))
                    .append('&').append(Constants.PARAMETER_PREFIX).append(number).append(Constants.PARAMETER_TYPE).append('=').append(param.getValue()[0])
                    .append('&').append(Constants.PARAMETER_PREFIX).append(number).append(Constants.PARAMETER_VALUE).append('=').append(encode(param.getValue()[1]));
            ++number;
        }
        return line.toString();
    }

    private void put(String name, String type, String value) {
        // A null value leaves any earlier entry with the same name unchanged.
        if (value == null)      // пустые параметры не отправляем
            return;
        params.put(name, new String[]{type, value});
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            Log.log("[CustomParams][encode] error = " + e.getMessage());
        }
        // If encoding fails, that part is written as an empty string instead of failing the whole
        // line.
        return "";
    }
}
