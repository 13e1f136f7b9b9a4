/*
 * Tests the keyword history's order and size limit. SearchHistoryRepository saves on a thread of
 * its own, so every change is followed by assertHistory, which polls the stored list until it
 * matches. The test checks that newest entries come first, that only five are kept, that a
 * repeated keyword moves to the front without making a duplicate, and that removal keeps the order
 * of the rest.
 */
package com.sytavik.welretra.repository;

import static org.junit.Assert.assertEquals;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryRepositoryTest {

    /**
     * A new repository for each test instance, built on the Robolectric application context.
     */
    private final SearchHistoryRepository history = new SearchHistoryRepository(RuntimeEnvironment.getApplication());

    /** The repository saves on its own thread: waits until the stored list is the expected one. */
    private void assertHistory(List<String> expected) throws InterruptedException {
        // The loop polls up to 300 times with 10 ms sleeps, about three seconds. The final
        // assertEquals then reports the actual list if the loop ran out.
        for (int i = 0; i < 300 && !expected.equals(history.getHistory().blockingFirst()); i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, history.getHistory().blockingFirst());
    }

    @Test
    public void newestKeywordComesFirstAndOnlyTheLastFiveAreKept() throws Exception {
        history.addHistory("a");
        assertHistory(List.of("a"));
        history.addHistory("b");
        assertHistory(List.of("b", "a"));
        history.addHistory("c");
        assertHistory(List.of("c", "b", "a"));
        history.addHistory("d");
        assertHistory(List.of("d", "c", "b", "a"));
        history.addHistory("e");
        assertHistory(List.of("e", "d", "c", "b", "a"));

        history.addHistory("f");
        // A sixth keyword pushes out the oldest, "a", so the list keeps five entries.
        assertHistory(List.of("f", "e", "d", "c", "b"));
        // a keyword searched again comes back to the front
        history.addHistory("c");
        // "c" was already third. It moves to the front instead of being added twice, so nothing
        // else is dropped and the size stays five.
        assertHistory(List.of("c", "f", "e", "d", "b"));
        history.removeHistory("d");
        // Removing "d" closes the gap and leaves the other four in their order.
        assertHistory(List.of("c", "f", "e", "b"));
    }
}
