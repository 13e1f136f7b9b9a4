/*
 * Seeds fourteen labels into the shared stub backend, opens the hobby screen and compares the
 * names it lists with the texts of the store's first twelve labels, once after start-up and once
 * more after a refresh. The @After hook removes every label whose id starts with "pages", so the
 * seeded rows do not leak into later tests.
 */
package com.welretra.radella.ui.authorize;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.ui.ShellTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The hobby step lists the labels from the first page on, and a refresh shows that page again in place of the list. */
@RunWith(RobolectricTestRunner.class)
public class HobbyLabelPagesTest {
    /** Other tests' label lists (search guide, discovery) share the backend: this test's labels go. */
    @After
    public void dropTheLabels() {
        // Reads and writes of the store happen while holding its monitor, so they cannot
        // interleave with other code that locks the same object.
        synchronized (ShellTests.server().store) {
            ShellTests.server().store.labels.removeIf(label -> label.id.startsWith("pages"));
        }
    }

    @Test
    public void theFirstPageOfLabelsIsListedAndARefreshReplacesIt() {
        List<String> firstPage = new ArrayList<>();
        synchronized (ShellTests.server().store) {
            // Fourteen labels with a page of twelve leave at least two seeded labels past the
            // first page.
            for (int i = 0; i < 14; i++) {
                Store.Label label = new Store.Label();
                label.id = "pages" + i;
                label.name = "pages " + i;
                label.text = "Pages " + i;
                ShellTests.server().store.labels.add(label);
            }
            // The expected page is cut from the store's own order rather than from the loop, so
            // any labels already in the store count towards the first twelve.
            for (Store.Label label : ShellTests.server().store.labels.subList(0, 12)) firstPage.add(label.text);
        }
        HobbyActivity activity = Robolectric.buildActivity(HobbyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HobbyActivity.class)).setup().get();
        // Waiting for at least twelve rows, not exactly twelve, lets the equality check below
        // catch a list that grew too long.
        ShellTests.waitFor(() -> activity.labelList.size() >= 12);
        assertEquals(firstPage, names(activity.labelList));

        // The same wait and check run again: a list that kept its old rows and added more would
        // not equal the twelve expected names.
        activity.refresh();
        ShellTests.waitFor(() -> activity.labelList.size() >= 12);
        assertEquals(firstPage, names(activity.labelList));
    }

    private static List<String> names(List<LabelsBean.Labels> labels) {
        List<String> names = new ArrayList<>();
        for (LabelsBean.Labels label : labels) names.add(label.getName());
        return names;
    }
}
