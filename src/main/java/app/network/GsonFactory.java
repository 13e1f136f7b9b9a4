/*
 * Returns a new GsonBuilder preloaded with this app's adapters for numbers, booleans and Nothing,
 * left unbuilt so callers can add their own settings before calling create.
 */
package app.network;

import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.sytavik.accountkit.common.Nothing;

import app.net.converter.BooleanAdapter;
import app.net.converter.DoubleAdapter;
import app.net.converter.IntegerAdapter;
import app.net.converter.LongAdapter;
import app.net.converter.NumberAdapter;

public class GsonFactory {

    private GsonFactory() {

    }

    public static GsonBuilder createGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        // Each adapter is registered for both the boxed and the primitive type, because Gson
        // matches adapters by exact type and int.class differs from Integer.class.
        builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        builder.registerTypeAdapter(int.class, new IntegerAdapter());
        builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
        builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
        builder.registerTypeAdapter(Long.class, new LongAdapter());
        builder.registerTypeAdapter(long.class, new LongAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleAdapter());
        builder.registerTypeAdapter(double.class, new DoubleAdapter());
        builder.registerTypeAdapter(Number.class, new NumberAdapter());
        builder.registerTypeAdapter(Nothing.class, new NothingAdapter());
        // Under this policy Gson's own long handling writes 123L as the string "123".
        builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
        return builder;
    }
}
