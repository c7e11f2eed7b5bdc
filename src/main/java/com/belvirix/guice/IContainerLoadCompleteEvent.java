package com.belvirix.guice;

import com.google.inject.Injector;

/**
 * Receives the injector once a container has loaded
 *
 */
public interface IContainerLoadCompleteEvent {

    void onContainerLoadComplete(Injector injector);
}
