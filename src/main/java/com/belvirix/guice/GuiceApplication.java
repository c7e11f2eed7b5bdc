/*
 * Abstract application that owns the AsyncContainerLoader, created with this application as soon
 * as the instance exists. It passes injector requests and release calls to that loader. Subclasses
 * supply the root module through IContainerModuleProvider.
 */
package com.belvirix.guice;

import android.app.Application;

import com.google.inject.Injector;

/**
 * Application entry point for a Guice based application
 *
 */
public abstract class GuiceApplication extends Application implements IInjectorProvider, IContainerModuleProvider {
    protected Injector guiceInjector;
    protected AsyncContainerLoader containerLoader = new AsyncContainerLoader(this);

    public AsyncContainerLoader getContainerLoader() {
        return containerLoader;
    }

    @Override public Injector getInjector() {
        return containerLoader.getInjector();
    }

    public void releaseInjector(){
        containerLoader.releaseInjector();
    }
}
