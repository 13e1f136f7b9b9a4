/*
 * Checks that SpecialTopicViewModel fetches a special topic by id from the test backend. The load
 * helper builds a fresh view model, observes its LiveData, starts the load and returns the first
 * resource that is not LOADING. The test seeds one topic under the store lock. It then expects
 * SUCCESS with the name and info mapped onto the protocol fields, and ERROR for an id one past it.
 */
package com.welretra.radella.ui.topic;

import static org.junit.Assert.assertEquals;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.SpecialTopic;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** SpecialTopicActivity's header: the view model loads the special topic a banner names. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicViewModelTest {
    private static Resource<SpecialTopic> load(long id) {
        SpecialTopicViewModel vm = new SpecialTopicViewModel(RuntimeEnvironment.getApplication());
        List<Resource<SpecialTopic>> values = new ArrayList<>();
        // observeForever needs no lifecycle owner, and registering before loadTopic lets the list
        // receive every emission of the load.
        vm.getSpecialTopic().observeForever(r -> {
            if (r.status != Status.LOADING) values.add(r);
        });
        vm.loadTopic(id);
        // The request completes off the test thread, so this polls until the observer has recorded
        // a settled value.
        KitTestSupport.waitFor(() -> !values.isEmpty());
        return values.get(0);
    }

    @Test
    public void loadsThePublishedTopicAndFailsForAnUnknownOne() {
        Store.SpecialTopic topic = new Store.SpecialTopic();
        // Request threads read the store too, so seeding holds its monitor.
        synchronized (KitTestSupport.SERVER.store) {
            topic.id = KitTestSupport.SERVER.store.id();
            topic.name = "Summer";
            topic.info = "Posts of the summer";
            KitTestSupport.SERVER.store.specialTopics.put(topic.id, topic);
        }

        Resource<SpecialTopic> loaded = load(topic.id);
        assertEquals(Status.SUCCESS, loaded.status);
        assertEquals("Summer", loaded.data.specialtopicname);
        assertEquals("Posts of the summer", loaded.data.specialtopicinfo);
        assertEquals(Status.ERROR, load(topic.id + 1).status);
    }
}
