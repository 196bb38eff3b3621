/*
 * Checks that the event bus g holds events published before enablePublishingAndFlushPending, then
 * delivers them in order and matches handlers to the event's exact type. It also checks that
 * unsubscribe stops delivery to the handler it names.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class gTest {
    @Test
    public void queuesUntilStartedThenDeliversByExactType() {
        List<Object> seen = new ArrayList<>();
        List<Object> objects = new ArrayList<>();
        // Runnable::run runs each delivery on the calling thread, so the asserts right after
        // publish see the result without waiting.
        g bus = new g(Runnable::run);
        bus.subscribe(String.class, (EventHandler<String>) e -> seen.add(e.getPayload()));
        // The Object handler is here only to show that a supertype subscription receives no String
        // events.
        bus.subscribe(Object.class, (EventHandler<Object>) e -> objects.add(e.getPayload()));
        bus.publish(new Event<>(String.class, "early"));
        assertEquals(0, seen.size());

        bus.enablePublishingAndFlushPending();
        assertEquals(List.of("early"), seen);
        bus.publish(new Event<>(String.class, "late"));
        assertEquals(List.of("early", "late"), seen);
        // A handler of a supertype sees none of them.
        assertEquals(0, objects.size());

        // The handler is added and removed at once, so "last" reaches only the first handler.
        EventHandler<String> other = e -> seen.add("other");
        bus.subscribe(String.class, other);
        bus.unsubscribe(String.class, other);
        bus.publish(new Event<>(String.class, "last"));
        assertEquals(List.of("early", "late", "last"), seen);
    }
}
