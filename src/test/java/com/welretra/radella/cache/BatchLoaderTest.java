/*
 * Tests BatchLoader.loadList, which takes the wanted keys and an ordered list of sources and emits
 * the items found. Each Source records every key list it is asked for. It answers with "key:name"
 * for the keys in its have list, or with an IOException when fails is set. The tests show several
 * rules. Later sources get only the keys still missing, and a source with nothing left is not
 * asked. Results follow the requested key order, and keys no source has are left out. A failing
 * source either yields its fallback or fails the whole load.
 */
package com.welretra.radella.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

public class BatchLoaderTest {

    /** Items are "key:source" strings keyed by their number. */
    private final BatchLoader<Long, String> loader = new BatchLoader<Long, String>() {
        @Override
        public Long keyOf(String item) {
            // Parses the number before the colon, so "3:network" gives 3; this is how the loader
            // matches items to requested keys.
            return Long.parseLong(item.substring(0, item.indexOf(':')));
        }
    };

    private static class Source extends BatchLoader.BatchSource<Long, String> {
        final List<Long> have;
        final List<List<Long>> asked = new ArrayList<>();
        final boolean fails;

        Source(String name, boolean fails, Long... have) {
            super(name);
            this.fails = fails;
            this.have = Arrays.asList(have);
        }

        @Override
        public Observable<List<String>> fetch(List<Long> keys) {
            // Copies the list so the record does not depend on the list object the loader passed
            // in.
            asked.add(new ArrayList<>(keys));
            if (fails) {
                return Observable.error(new IOException("offline"));
            }
            List<String> found = new ArrayList<>();
            for (Long key : keys) {
                if (have.contains(key)) {
                    found.add(key + ":" + getName());
                }
            }
            return Observable.just(found);
        }
    }

    @Test
    public void laterSourcesAreAskedOnlyForWhatIsStillMissingAndTheOrderIsKept() {
        Source memory = new Source("memory", false, 2L, 4L);
        Source network = new Source("network", false, 1L, 3L);

        // Memory holds 2 and 4, so network is asked for 1, 3 and 5 and finds 1 and 3. Key 5 is in
        // neither source and is absent, and the result comes back in key order, not source order.
        List<String> posts = loader.loadList(Arrays.asList(1L, 2L, 3L, 4L, 5L), Arrays.asList(memory, network)).blockingFirst();

        assertEquals(Arrays.asList("1:network", "2:memory", "3:network", "4:memory"), posts);
        assertEquals(Collections.singletonList(Arrays.asList(1L, 2L, 3L, 4L, 5L)), memory.asked);
        assertEquals(Collections.singletonList(Arrays.asList(1L, 3L, 5L)), network.asked);
    }

    @Test
    public void aSourceWhoseKeysAreAllFoundEarlierIsNotAsked() {
        Source memory = new Source("memory", false, 1L, 2L);
        Source network = new Source("network", false, 1L, 2L);
        loader.loadList(Arrays.asList(1L, 2L), Arrays.asList(memory, network)).blockingFirst();
        // Memory answers both keys, so nothing is missing and network's fetch is never called.
        assertEquals(0, network.asked.size());
    }

    @Test
    public void aFailingSourceFallsBackOrFailsTheLoad() {
        // This source holds no keys and always fails; its fallback returns only the first missing
        // key, so loading 7 and 8 yields just "7:stale".
        Source offlineWithCache = new Source("network", true) {
            @Override
            public List<String> fallback(List<Long> missing) {
                return Collections.singletonList(missing.get(0) + ":stale");
            }
        };
        assertEquals(Collections.singletonList("7:stale"),
                loader.loadList(Arrays.asList(7L, 8L), Collections.singletonList(offlineWithCache)).blockingFirst());

        // With no fallback the error reaches the caller; blockingFirst wraps the checked
        // IOException in a RuntimeException, hence the check on getCause.
        try {
            loader.loadList(Arrays.asList(7L), Collections.singletonList(new Source("network", true))).blockingFirst();
            throw new AssertionError("the load should fail");
        } catch (RuntimeException e) {
            assertEquals(IOException.class, e.getCause().getClass());
        }
    }
}
