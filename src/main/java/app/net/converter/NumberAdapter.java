/*
 * Gson adapter for Number that reads numbers and numeric strings with a US-locale NumberFormat and
 * writes values as JSON strings.
 */
package app.net.converter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberAdapter extends TypeAdapter<Number> {
    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        if (value == null) {
            out.value("");
            return;
        }
        out.value(value.toString());
    }

    @Override
    public Number read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        try {
            // nextString also accepts a NUMBER token and returns its literal text.
            String value = in.nextString();
            // Parsing starts at the beginning of the text, stops at the first character it cannot
            // use, and accepts comma grouping: "1,234.5" gives the Double 1234.5, and "12abc"
            // gives the Long 12.
            return NumberFormat.getInstance(Locale.US).parse(value.trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Text with no leading number, such as "" or "abc", ends up here as null.
        return null;
    }
}
