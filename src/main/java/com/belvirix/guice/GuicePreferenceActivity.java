/*
 * PreferenceActivity counterpart of GuiceActivity, without releaseInjector. It casts the
 * application to GuiceApplication, so any other application class makes getGuiceApplication throw
 * ClassCastException. It takes the injector and the loaded state from that application's container
 * loader.
 */
package com.belvirix.guice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.inject.Injector;

/**
 * Guice activity for injector support
 *
 */
public class GuicePreferenceActivity extends PreferenceActivity implements IInjectorProvider{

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
}
