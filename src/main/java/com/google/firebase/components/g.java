/*
 * Keeps handlers per event class in a map guarded by the object's lock, each handler paired with
 * its executor. publish fetches the handler entries under the lock and runs each handler on its
 * executor outside it. No event reaches a handler until enablePublishingAndFlushPending has run,
 * and that call passes the queued events back to publish in arrival order.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Delivers events to handlers subscribed to the event's exact type. Events published before
 * enablePublishingAndFlushPending() runs are queued instead.
 */
class g implements Publisher, Subscriber {
    // Handlers and their executors, by event type.
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
    // Events published before enablePublishingAndFlushPending() is called; null afterwards.
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque();
    // Executor for subscriptions that don't name one.
    private final Executor defaultExecutor;

    g(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Until enablePublishingAndFlushPending() runs, events are only queued and no handler
            // sees them.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // The entry set is a live ConcurrentHashMap view. Subscriptions or removals made during
        // delivery may or may not be seen, and iterating it never throws
        // ConcurrentModificationException.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        // Lookup uses the exact class from getType(), so handlers subscribed for a supertype are
        // not called.
        Map<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // Subscribing the same handler again for a type replaces its executor instead of adding a
        // second entry.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.handlerMap.containsKey(type)) {
            ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.handlerMap.get(type);
            concurrentHashMap.remove(handler);
            // An emptied type entry is removed, so getHandlers falls back to the empty set.
            if (concurrentHashMap.isEmpty()) {
                this.handlerMap.remove(type);
            }
        }
    }

    final void enablePublishingAndFlushPending() {
        Queue queue = null;
        // Detaching the queue under the lock means later publish calls deliver directly, and a
        // second call finds nothing to flush.
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (queue != null) {
            // Events published by other threads meanwhile can reach handlers before the rest of
            // this queue.
            for (Event event : (Queue<Event>) queue) {
                publish(event);
            }
        }
    }
}
