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
 * Delivers events to handlers subscribed to the event's exact type. Events published before a()
 * runs are queued instead.
 */
class g implements Publisher, Subscriber {
    // Handlers and their executors, by event type.
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap();
    // Events published before a() is called; null afterwards.
    @GuardedBy("this")
    private Queue<Event<?>> b = new ArrayDeque();
    // Executor for subscriptions that don't name one.
    private final Executor c;

    g(Executor defaultExecutor) {
        this.c = defaultExecutor;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Until a() runs, events are only queued and no handler sees them.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // The handler set is fetched under the lock, but delivery happens outside it. The set is a
        // live ConcurrentHashMap view, so iteration continues while handlers subscribe or
        // unsubscribe.
        for (Map.Entry<EventHandler<Object>, Executor> entry : a(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(Event<?> event) {
        Map map;
        // The lookup is by exact type, so handlers of a supertype are not matched.
        map = (Map) this.a.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // The per-type map is created on first subscription. Subscribing the same handler again
        // replaces its executor.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.c, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.a.containsKey(type)) {
            ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.a.get(type);
            concurrentHashMap.remove(handler);
            // Empty per-type maps are removed, so an absent key means no handlers.
            if (concurrentHashMap.isEmpty()) {
                this.a.remove(type);
            }
        }
    }

    /**
     * Replays the queued events once. Later calls do nothing, because the queue is set to null
     * under the lock and publish delivers directly from then on.
     */
    final void a() {
        Queue queue = null;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            }
        }
        if (queue != null) {
            for (Event event : (Queue<Event>) queue) {
                publish(event);
            }
        }
    }
}
