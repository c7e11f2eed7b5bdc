package com.belvirix.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide register of event types. Publishers and subscribers of an event type meet through
 * its observers without knowing each other.
 *
 */
public class EventAggregator {

    private static final EventAggregator instance = new EventAggregator();

    private final Map<Class<?>, Observers<?>> observables = new ConcurrentHashMap<Class<?>, Observers<?>>();

    public static EventAggregator getInstance() {
        return instance;
    }

    /**
     * Starts a new, empty list of observers for the event type. Subscribers of an earlier
     * registration of the same type no longer receive its events.
     */
    public <E> void registerObservable(Class<E> eventType) {
        observables.put(eventType, new Observers<E>(eventType));
    }

    /**
     * Returns null for an event type that has not been registered.
     */
    @SuppressWarnings("unchecked")
    public <E> Observers<E> getObservers(Class<E> eventType) {
        return (Observers<E>) observables.get(eventType);
    }

    /**
     * The subscribers of one event type. Publishing calls the event type's handle method on each
     * subscriber, in the order they subscribed.
     *
     * @param <E> the event type
     */
    public static class Observers<E> {

        private final Method handleMethod;
        private final List<E> subscribers = new CopyOnWriteArrayList<E>();

        private Observers(Class<E> eventType) {
            this.handleMethod = findHandleMethod(eventType);
        }

        public void subscribe(E subscriber) {
            subscribers.add(subscriber);
        }

        public void publish(Object args) {
            for (E subscriber : subscribers) {
                try {
                    handleMethod.invoke(subscriber, args);
                } catch (InvocationTargetException ex) {
                    // What the handler threw reaches the publisher unwrapped.
                    if (ex.getCause() instanceof RuntimeException)
                        throw (RuntimeException) ex.getCause();
                    if (ex.getCause() instanceof Error)
                        throw (Error) ex.getCause();
                    throw new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }

        private static Method findHandleMethod(Class<?> eventType) {
            for (Method method : eventType.getMethods()) {
                if (method.getName().equals("handle") && method.getParameterTypes().length == 1) {
                    return method;
                }
            }
            throw new IllegalArgumentException(eventType.getName() + " has no handle method");
        }
    }
}
