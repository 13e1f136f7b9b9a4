/*
 * Checks the Gson builder from GsonFactory: numbers and booleans sent as JSON strings are read
 * into primitive, boxed and Number fields, malformed text falls back to defaults, and booleans are
 * written out as "1" or "0".
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Gson set-up the API client reads and writes the backend's JSON with. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class GsonFactoryTest {
    /**
     * One field of each type the adapters handle. Gson fills them by reflection, so they need no
     * accessors.
     */
    static class Body {
        int count;
        Integer boxed;
        long id;
        boolean on;
        Boolean flag;
        double ratio;
        Number amount;
    }

    private final Gson gson = GsonFactory.createGsonBuilder().create();

    @Test
    public void numbersAndFlagsSentAsTextAreRead() {
        // 9007199254740993 is above 2^53, so reading it through a double would lose the last
        // digit; the test expects the exact long. "1,234.5", with a grouping comma, is expected to
        // read as 1234.5.
        Body body = gson.fromJson("{\"count\":\"12\",\"boxed\":7,\"id\":\"9007199254740993\",\"on\":\"1\","
                + "\"flag\":\"true\",\"ratio\":\"2.5\",\"amount\":\"1,234.5\"}", Body.class);
        assertEquals(12, body.count);
        assertEquals(Integer.valueOf(7), body.boxed);
        assertEquals(9007199254740993L, body.id);
        assertTrue(body.on);
        assertTrue(body.flag);
        assertEquals(2.5, body.ratio, 0);
        assertEquals(1234.5, body.amount.doubleValue(), 0);
    }

    @Test
    public void malformedTextFallsBackAndNullFlagsReadFalse() {
        // An empty string, a fraction for a long, and "yes" are expected to read as 0, 0 and
        // false. A null Boolean reads as false, but a null Integer stays null.
        Body body = gson.fromJson("{\"count\":\"\",\"id\":\"4.2\",\"on\":\"yes\",\"flag\":null,\"boxed\":null}",
                Body.class);
        assertEquals(0, body.count);
        assertEquals(0L, body.id);
        assertFalse(body.on);
        assertFalse(body.flag);
        assertNull(body.boxed);
    }

    @Test
    public void flagsAreWrittenAsOneOrZero() {
        Body body = new Body();
        body.on = true;
        body.flag = false;
        body.id = 5;
        String json = gson.toJson(body);
        assertTrue(json, json.contains("\"on\":\"1\""));
        assertTrue(json, json.contains("\"flag\":\"0\""));
        // id is still written as a plain JSON number, while the booleans become quoted strings.
        assertTrue(json, json.contains("\"id\":5"));
    }
}
