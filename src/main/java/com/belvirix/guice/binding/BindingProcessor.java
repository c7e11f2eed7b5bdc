package com.belvirix.guice.binding;

import com.google.inject.Binder;
import com.belvirix.guice.IBindingComplete;

import java.util.List;

/**
 * Hands the elements of a container module to a Guice binder, in order
 *
 */
public class BindingProcessor {

    private final Binder binder;
    private final IBindingComplete bindingComplete;

    public BindingProcessor(Binder binder, IBindingComplete bindingComplete) {
        this.binder = binder;
        this.bindingComplete = bindingComplete;
    }

    public void process(List<Element> elements) {
        for (Element element : elements) {
            element.process(binder, bindingComplete);
        }
    }
}
