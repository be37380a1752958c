/*
 * Registers the test itself on the default EventBus and records the type of each MessageEvent it
 * receives. With the default posting mode, delivery happens inside each post call, so the list is
 * complete by the time of the assertion.
 */
package com.ixtarel.clubfour.services.socket;

import com.ixtarel.clubfour.services.providers.FCActivitiesProvider;
import com.ixtarel.clubfour.services.providers.FCMessagesProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FCEventTest {
    private final List<String> received = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        received.add(event.type);
    }

    @Test
    public void providersReachSubscribersThroughEvents() {
        EventBus.getDefault().register(this);
        try {
            FCActivitiesProvider.addVisit("5");
            FCMessagesProvider.addPushMessage("5");
            FCEvent.post("network:connected");
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Each call yields one event in call order: a visit posts activity:refreshBadge and a push
        // message posts messages:refreshBadge.
        assertEquals(Arrays.asList("activity:refreshBadge", "messages:refreshBadge", "network:connected"), received);
    }
}
