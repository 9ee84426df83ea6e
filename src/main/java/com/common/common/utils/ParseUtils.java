package com.common.common.utils;

/**
 * Parsing with a default for missing or malformed values.
 */
public class ParseUtils {

    private ParseUtils() {
    }

    public static int parseInt(String value, int defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            // Trimmed, so " 42 " gives 42. An overflowing value like "99999999999" gives the
            // default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Empty and null values give the default.
     */
    public static String parseString(String value, String defValue) {
        // A whitespace-only value is not empty and is returned as it is.
        return value == null || value.isEmpty() ? defValue : value;
    }

    /**
     * Booleans as they are, numbers as "not 0", text "true"/"false" (any case) or a number;
     * anything else gives the default.
     */
    public static boolean getBoolean(Object value, boolean defValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates, so 0.5 gives false, and so does a long of 2^32.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.parseBoolean(text);
            }
            // MIN_VALUE marks a parse failure, so the literal "-2147483648" gives the default
            // instead of true.
            int number = parseInt(text, Integer.MIN_VALUE);
            return number == Integer.MIN_VALUE ? defValue : number != 0;
        }
        return defValue;
    }
}
