package com.belvirix.guice;

import com.google.inject.Injector;

/**
 * Gives access to a Guice injector
 *
 */
public interface IInjectorProvider {

    Injector getInjector();
}
