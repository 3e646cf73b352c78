package com.mivetro.utilities;

/**
 * Escapes text for use inside a JSON string
 */
public class JsonEscape {

    /**
     * Escapes the quote, the backslash and the control characters of a string
     *
     * @param text The text to escape
     * @return The escaped text, or null if text is null
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }

        // Sized to the input; escapes make the builder grow.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }
}
