package com.belvirix.guice;

/**
 * Receives progress while a container loads
 *
 */
public interface IContainerLoadProgressEvent {

    void onContainerLoadProgress(ContainerLoadProgressEventArgs args);
}
