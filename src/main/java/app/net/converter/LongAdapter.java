package app.net.converter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        // Null is written as an empty string, and read turns "" into 0L, not null.
        if (value == null) {
            out.h("");
            return;
        }
        out.a(value);
    }

    @Override
    public Long read(JsonReader in) {
        long result = 0L;
        if (in.s0() == JsonToken.NULL) {
            in.q0();
            return null;
        }
        if (in.s0() == JsonToken.NUMBER) {
            return in.o0();
        }

        // Non-number tokens go through parseLong: "42" gives 42, while "4.2" or "" gives 0.
        try {
            result = Long.parseLong(in.r0());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }
}
