/*
 * Observes the option LiveData of UpdateLiveRoomNameMV, asks the model to fetch, waits for the
 * first value that is not loading, then checks the block list and the country list that the test
 * server returns.
 */
package com.welretra.radella.im.livebroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.NChatRoomCountry;
import com.sytavik.welretra.protocol.model.NChatRoomOption;
import com.welretra.radella.im.ImAppRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** LiveRoomNameDialog's choices: the categories and countries a room can be filed under. */
@RunWith(ImAppRunner.class)
public class UpdateLiveRoomNameMVTest {
    @Test
    public void fetchesTheCategoriesAndCountries() {
        UpdateLiveRoomNameMV vm = new UpdateLiveRoomNameMV(RuntimeEnvironment.getApplication());
        List<Resource<NChatRoomOption>> values = new ArrayList<>();
        vm.getChatRoomOptionLiveData().observeForever(r -> {
            // LOADING values are skipped, so values.get(0) is the finished result, whether it
            // succeeded or failed.
            if (r.status != Status.LOADING) values.add(r);
        });

        vm.fetchChatRoomOption();
        KitTestSupport.waitFor(() -> !values.isEmpty());

        NChatRoomOption option = values.get(0).data;
        assertEquals(1L, option.getBlocklist().get(0).getBlockid());
        boolean saudi = false;
        // The flag is set by any entry whose country is SA and whose id is not zero; an empty
        // country list leaves it false and the test fails.
        for (NChatRoomCountry c : option.getCountrylist()) saudi |= "SA".equals(c.getCountry()) && c.getCountryid() != 0;
        assertTrue(saudi);
    }
}
