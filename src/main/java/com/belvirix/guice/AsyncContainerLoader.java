package com.belvirix.guice;

import com.google.inject.Injector;

import java.util.concurrent.ExecutionException;

/**
 * Builds the container of a module provider off the UI thread with a ContainerLoaderAsyncTask and
 * passes its progress and completion on to the registered events
 *
 */
public class AsyncContainerLoader implements IContainerLoader {

    private final IContainerModuleProvider containerModuleProvider;
    /**
     * Set while a load runs, cleared when it completes.
     */
    private ContainerLoaderAsyncTask loaderTask;
    private Injector injector;

    private IContainerLoadProgressEvent loadProgressEvent;
    private IContainerLoadCompleteEvent loadCompleteEvent;

    public AsyncContainerLoader(IContainerModuleProvider containerModuleProvider) {
        this.containerModuleProvider = containerModuleProvider;
    }

    @Override
    public void beginLoadContainer(IContainerLoadProgressEvent loadProgressEvent, IContainerLoadCompleteEvent loadCompleteEvent) {
        registerLoadEvents(loadProgressEvent, loadCompleteEvent);

        loaderTask = new ContainerLoaderAsyncTask();
        // The task reports to the loader, which forwards to whatever events are registered at the
        // time, so events can be swapped while the load runs.
        loaderTask.setLoadProgressEvent(new IContainerLoadProgressEvent() {
            @Override public void onContainerLoadProgress(ContainerLoadProgressEventArgs args) {
                if (AsyncContainerLoader.this.loadProgressEvent != null) {
                    AsyncContainerLoader.this.loadProgressEvent.onContainerLoadProgress(args);
                }
            }
        });
        loaderTask.setLoadCompleteEvent(new IContainerLoadCompleteEvent() {
            @Override public void onContainerLoadComplete(Injector injector) {
                // Stored before the event fires, so the event already sees the container loaded.
                AsyncContainerLoader.this.injector = injector;
                loaderTask = null;

                if (AsyncContainerLoader.this.loadCompleteEvent != null) {
                    AsyncContainerLoader.this.loadCompleteEvent.onContainerLoadComplete(injector);
                }
            }
        });
        loaderTask.execute(containerModuleProvider);
    }

    @Override
    public void registerLoadEvents(IContainerLoadProgressEvent loadProgressEvent, IContainerLoadCompleteEvent loadCompleteEvent) {
        this.loadProgressEvent = loadProgressEvent;
        this.loadCompleteEvent = loadCompleteEvent;
    }

    @Override
    public void unregisterLoadEvents() {
        this.loadProgressEvent = null;
        this.loadCompleteEvent = null;
    }

    @Override
    public boolean isLoading() {
        return loaderTask != null;
    }

    @Override
    public boolean isLoaded() {
        return injector != null;
    }

    /**
     * While a load runs this waits for its injector. With no load run it returns null.
     */
    @Override
    public Injector getInjector() {
        if (injector == null && loaderTask != null) {
            try {
                return loaderTask.get();
            } catch (InterruptedException ex) {
                throw new IllegalStateException("Interrupted while waiting for the container", ex);
            } catch (ExecutionException ex) {
                throw new IllegalStateException("Container load failed", ex.getCause());
            }
        }
        return injector;
    }

    /**
     * Drops the injector, so the next load builds a new one.
     */
    public void releaseInjector() {
        injector = null;
    }
}
