/*
 * Stand-in for the host's EventRegistry: a plugin's listeners go into one shared table, and the
 * host dispatches events to them by event class (and key, for keyed events), by priority.
 */
package com.hypixel.hytale.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class EventRegistry {
    private record Listener(Class<?> eventClass, @Nullable Object key, boolean global, EventPriority priority,
                            Consumer<Object> handler) {
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private static void add(Class<?> eventClass, @Nullable Object key, boolean global, EventPriority priority,
                            Consumer<?> handler) {
        LISTENERS.add(new Listener(eventClass, key, global, priority, event -> ((Consumer<Object>) handler).accept(event)));
    }

    public <E> void register(Class<E> eventClass, Consumer<? super E> handler) {
        add(eventClass, null, false, EventPriority.NORMAL, handler);
    }

    public <E> void register(EventPriority priority, Class<? super E> eventClass, Object key, Consumer<E> handler) {
        add(eventClass, key, false, priority, handler);
    }

    /** A global listener hears the event whatever key it is dispatched with. */
    public <E> void registerGlobal(Class<E> eventClass, Consumer<? super E> handler) {
        add(eventClass, null, true, EventPriority.NORMAL, handler);
    }

    /** Host side: delivers an unkeyed event. */
    public static void dispatch(Object event) {
        dispatch(event, null);
    }

    /** Host side: delivers an event to the listeners of its class registered for this key or globally. */
    public static void dispatch(Object event, @Nullable Object key) {
        List<Listener> matching = new ArrayList<>();
        for (Listener listener : LISTENERS) {
            if (listener.eventClass().isInstance(event)
                    && (listener.global() || listener.key() == null || listener.key().equals(key))) {
                matching.add(listener);
            }
        }
        matching.sort(Comparator.comparing(Listener::priority));
        for (Listener listener : matching) {
            listener.handler().accept(event);
        }
    }

}
