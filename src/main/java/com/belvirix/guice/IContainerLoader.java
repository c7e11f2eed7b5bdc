package com.belvirix.guice;

import com.google.inject.Injector;

/**
 * Loads a container and reports its progress and completion to the registered events
 *
 */
public interface IContainerLoader {

    /**
     * Starts a load and registers the events that receive its progress and completion.
     */
    void beginLoadContainer(IContainerLoadProgressEvent loadProgressEvent, IContainerLoadCompleteEvent loadCompleteEvent);

    /**
     * Replaces the events of the running load.
     */
    void registerLoadEvents(IContainerLoadProgressEvent loadProgressEvent, IContainerLoadCompleteEvent loadCompleteEvent);

    void unregisterLoadEvents();

    boolean isLoading();

    boolean isLoaded();

    Injector getInjector();
}
