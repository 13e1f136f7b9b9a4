/*
 * Maps Nothing to and from JSON: writing always emits an empty object, and reading skips a value
 * of any shape and returns the shared Nothing.VALUE.
 */
package app.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sytavik.accountkit.common.Nothing;

import java.io.IOException;

public class NothingAdapter extends TypeAdapter<Nothing> {

    @Override
    public void write(JsonWriter out, Nothing value) throws IOException {
        out.beginObject();
        out.endObject();
    }

    @Override
    public Nothing read(JsonReader in) throws IOException {
        in.skipValue();
        return Nothing.VALUE;
    }
}
