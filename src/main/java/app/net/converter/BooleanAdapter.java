/*
 * Gson adapter that writes booleans as the strings "1" and "0". It reads true from JSON booleans,
 * from the exact strings "true" or "false", or from any string that parses to a non-zero int.
 */
package app.net.converter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {
    // Booleans are written as "1" / "0"
    @Override
    public void write(JsonWriter jsonWriter, Boolean aBoolean) throws IOException {
        // null is written as "0", the same as false.
        jsonWriter.value(aBoolean != null && aBoolean ? "1" : "0");
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            // JSON null reads as false, never as null.
            return false;
        }
        if (in.peek() == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        String value = in.nextString();
        if ("true".equals(value)) return true;
        if ("false".equals(value)) return false;

        // any other string counts as a number, non-zero meaning true
        int number = 0;
        try {
            // Examples: "2" gives true, "" gives false without parsing, and "yes" or "1.5" fail
            // parseInt and give false.
            if (!value.isEmpty()) {
                number = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number != 0;
    }
}
