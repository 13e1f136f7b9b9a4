/*
 * Gson adapter for Long that accepts JSON numbers or numeric strings and writes null as an empty
 * string.
 */
package app.net.converter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        if (value == null) {
            // The empty string reads back as 0L, not as null.
            out.value("");
            return;
        }
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        long result = 0L;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (in.peek() == JsonToken.NUMBER) {
            return in.nextLong();
        }

        try {
            // For example, "9000000000" gives 9000000000, while "" or "abc" print the
            // NumberFormatException and give 0.
            result = Long.parseLong(in.nextString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }
}
