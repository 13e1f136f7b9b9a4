/*
 * Gson adapter for Integer that accepts JSON numbers or numeric strings and writes null as an
 * empty string.
 */
package app.net.converter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerAdapter extends TypeAdapter<Integer> {
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            // The empty string reads back as 0, because parseInt fails on it.
            out.value("");
            return;
        }
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        int result = 0;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            // JSON null stays null.
            return null;
        }
        if (in.peek() == JsonToken.NUMBER) {
            return in.nextInt();
        }

        try {
            // Other tokens are read as text: "42" gives 42, while "" or "4.2" print the
            // NumberFormatException and give 0.
            result = Integer.parseInt(in.nextString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }
}
