/*
 * Gson adapter for Double that writes values as JSON strings. It reads numbers or numeric strings
 * and falls back to 0.0 for strings it cannot parse.
 */
package app.net.converter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double> {
    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            // null is written as the empty string, which read turns into 0.0, not back into null.
            out.value("");
            return;
        }
        // Written as a string, so 1.5 becomes "1.5".
        out.value(value.toString());
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        double result = 0.0d;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            // JSON null stays null; only strings that fail to parse default to 0.0.
            return null;
        }
        if (in.peek() == JsonToken.NUMBER) {
            return in.nextDouble();
        }

        // Any non-number token is parsed as a string: "1.5" gives 1.5 and "abc" gives 0.0.
        try {
            result = Double.parseDouble(in.nextString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }
}
