/*
 * Activity base that reaches the Guice injector through its application object. That object must
 * be a GuiceApplication, or the cast in getGuiceApplication throws ClassCastException.
 * injectMembers fills this activity's injected fields, and isGuiceLoaded reports the loader state
 * so callers can check it first. releaseInjector hands the release to the application.
 */
package com.belvirix.guice;

import android.app.Activity;
import android.os.Bundle;

import com.google.inject.Injector;

/**
 * Activity that gives access to Guice Injector
 *
 */
public class GuiceActivity extends Activity implements IInjectorProvider{

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void injectMembers(){
        Injector injector = getInjector();
        injector.injectMembers(this);
    }

    public boolean isGuiceLoaded(){
        return getGuiceApplication().getContainerLoader().isLoaded();
    }

    @Override public Injector getInjector() {
        GuiceApplication guiceApplication = getGuiceApplication();
        return guiceApplication.getInjector();
    }

    public GuiceApplication getGuiceApplication() {
        GuiceApplication guiceApplication = (GuiceApplication) getApplication();
        return guiceApplication;
    }

    public void releaseInjector(){
        getGuiceApplication().releaseInjector();
    }
}
