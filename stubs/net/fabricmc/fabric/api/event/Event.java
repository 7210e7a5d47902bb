// Stand-in for Fabric API's Event: listeners in registration order behind one invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        ALL.add(this);
    }

    public void register(T listener) { listeners.add(listener); }

    /**
     * Builds a new invoker on each call; Fabric keeps one invoker and rebuilds it on register.
     */
    public T invoker() { return invokerFactory.apply(listeners); }

    /** Host: drops every listener, for a new server in the same process. */
    public static void clearAll() { ALL.forEach(event -> event.listeners.clear()); }
}
