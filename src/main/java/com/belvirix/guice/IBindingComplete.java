package com.belvirix.guice;

/**
 * Called each time one binding has been handed to Guice
 *
 */
public interface IBindingComplete {

    void onBindingComplete();
}
