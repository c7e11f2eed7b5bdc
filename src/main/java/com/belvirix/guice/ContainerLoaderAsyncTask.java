/*
 * Builds a Guice Injector off the UI thread and reports progress and completion to optional
 * listeners. doInBackground takes the first provider's root module and counts its bindings with
 * BindingPreperationProcessor. It then attaches a BindingComplete callback that publishes
 * progress, and creates the injector. onProgressUpdate and onPostExecute pass the results to the
 * listeners on the UI thread.
 */
package com.belvirix.guice;

import android.os.AsyncTask;
import android.util.Log;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.belvirix.guice.binding.BindingPreperationProcessor;

/**
 * Async task delegate loads a container in the background and registers progress and load complete events
 *
 */
public class ContainerLoaderAsyncTask extends AsyncTask<IContainerModuleProvider, ContainerLoadProgressEventArgs, Injector> {

    private IContainerLoadProgressEvent loadProgressEvent;
    private IContainerLoadCompleteEvent loadCompleteEvent;

    @Override protected Injector doInBackground(IContainerModuleProvider... containerModuleProvider) {

        ContainerModule module = containerModuleProvider[0].getRootModule();

        Log.d("ContainerLoaderAsyncTask", "Preparing bindings for ROOT module");

        BindingPreperationProcessor bindingPreperationProcessor = new BindingPreperationProcessor();

        int numberOfBindindings = bindingPreperationProcessor.prepareBindings(module);

        Log.d("ContainerLoaderAsyncTask", numberOfBindindings + " bindings found");

        // The callback must be attached before Guice.createInjector, because
        // ContainerModule.configure throws IllegalStateException when it is missing.
        module.onBindingComplete(new BindingComplete(numberOfBindindings));

        try {
            Injector injector = Guice.createInjector(module);
            return injector;
        }
        catch (RuntimeException rex) {
            // Failures are logged and then rethrown, rather than returned as a null injector.
            Log.e("GuiceLoader", "Exception:", rex);
            throw rex;
        }
    }

    @Override
    protected void onProgressUpdate(ContainerLoadProgressEventArgs... progress) {
        // Listeners are optional, and with none set the updates are dropped.
        if (getLoadProgressEvent() != null){
            // Only the first progress value is forwarded, which matches the single value each
            // publishProgress call sends.
            getLoadProgressEvent().onContainerLoadProgress(progress[0]);
        }
    }

    @Override protected void onPostExecute(Injector injector) {
        if (getLoadCompleteEvent() != null){
            getLoadCompleteEvent().onContainerLoadComplete(injector);
        }
    }

    public void setLoadProgressEvent(IContainerLoadProgressEvent loadProgressEvent) {
        this.loadProgressEvent = loadProgressEvent;
    }

    public IContainerLoadProgressEvent getLoadProgressEvent() {
        return loadProgressEvent;
    }

    public void setLoadCompleteEvent(IContainerLoadCompleteEvent loadCompleteEvent) {
        this.loadCompleteEvent = loadCompleteEvent;
    }

    public IContainerLoadCompleteEvent getLoadCompleteEvent() {
        return loadCompleteEvent;
    }

    private final class BindingComplete implements IBindingComplete{

        /**
         * Counts from 1, so with 4 bindings the successive callbacks publish 1 of 4, 2 of 4, and
         * so on up to 4 of 4.
         */
        private int currentBinding = 1;
        private final int numberOfBindindings;

        private BindingComplete(int numberOfBindindings) {
            this.numberOfBindindings = numberOfBindindings;
        }

        @Override public void onBindingComplete() {
            publishProgress(new ContainerLoadProgressEventArgs(currentBinding++, numberOfBindindings ));
        }
    }
}
