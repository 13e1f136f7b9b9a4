/*
 * Static helpers that turn bytes into JSON values and read fields from a JSONObject leniently.
 * parseJson decodes through decodeString and hands the text to JSONTokener only when the trimmed
 * text begins with "{" or "["; any other text comes back as a trimmed String. The opt readers
 * share one rule: a missing key or JSON null gives null ("" for optString), and a value of the
 * wrong type gives null instead of throwing.
 */
package com.sytavik.accountkit.util;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Utility class for JSON parsing and extraction helpers.
 * Provides safe type conversions and decoding helpers.
 */
public class JsonUtils {

    private JsonUtils() {
        // private constructor
    }

    /**
     * Returns the UTF-8 bytes of the object's JSON text, or null if the encoding is unavailable.
     */
    public static byte[] toBytes(JSONObject data) {
        try {
            return data.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * offset and length select the slice to decode. Null data or an unknown charset gives null.
     * For example, the text '  {"a":1} ' becomes a JSONObject and ' ok ' becomes "ok". Text that
     * starts with a brace but is malformed throws JSONException.
     */
    public static Object parseJson(byte[] data, int offset, int length, String charset)
            throws JSONException {

        if (data == null) {
            return null;
        }

        String raw = decodeString(data, offset, length, charset);
        Object value = raw;

        if (value != null) {

            String text = raw.trim();

            if (text.startsWith("{") || text.startsWith("[")) {
                JSONTokener tokener = new JSONTokener(text);
                value = tokener.nextValue();
            } else {
                value = text;
            }
        }

        return (value != null) ? value : raw;
    }

    public static JSONObject optJsonObject(JSONObject json, String name) {

        Object value = json.opt(name);

        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }

        return (value instanceof JSONObject)
                ? (JSONObject) value
                : null;
    }

    /**
     * Parses the value's string form with a US NumberFormat, e.g. "1,234.5" gives a Double 1234.5
     * and 7 gives a Long 7. Unparseable text prints the stack trace and returns null.
     */
    public static Number optNumber(JSONObject json, String name) {

        Object value = json.opt(name);

        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }

        try {
            return NumberFormat.getInstance(Locale.US)
                    .parse(value.toString().trim());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Non-string values are converted with toString, e.g. the number 5 gives "5".
     */
    public static String optString(JSONObject json, String name) {

        Object value = json.opt(name);

        if (value == null || JSONObject.NULL.equals(value)) {
            return "";
        }

        return value.toString();
    }

    public static String decodeString(
            byte[] data,
            int offset,
            int length,
            String charset
    ) {

        if (data == null) {
            return null;
        }

        // offset and length must lie within data; an unsupported charset name is swallowed and
        // gives null.
        try {
            return new String(data, offset, length, charset);
        } catch (UnsupportedEncodingException ignored) {
        }

        return null;
    }

    public static JSONArray optJsonArray(JSONObject json, String name) {

        Object value = json.opt(name);

        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }

        return (value instanceof JSONArray)
                ? (JSONArray) value
                : null;
    }

    /**
     * Accepts only real Boolean values, so the string "true" gives null.
     */
    public static Boolean optBoolean(JSONObject json, String name) {

        Object value = json.opt(name);

        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }

        return (value instanceof Boolean)
                ? (Boolean) value
                : null;
    }
}
