package com.belvirix.guice.binding;

import com.google.inject.Binder;
import com.belvirix.guice.IBindingComplete;

/**
 * One entry of a container module's bindings, handed to Guice by the BindingProcessor
 *
 */
public abstract class Element {

    /**
     * Hands this element to the binder and calls bindingComplete once for each binding made.
     */
    abstract void process(Binder binder, IBindingComplete bindingComplete);
}
