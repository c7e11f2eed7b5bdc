package com.belvirix.guice.binding;

import com.google.inject.Binder;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.IBindingComplete;

/**
 * A child module added to a container module. It is installed with the parent's completion
 * event, so its bindings report to the same progress.
 *
 */
public class ModuleElement extends Element {

    private final ContainerModule module;

    public ModuleElement(ContainerModule module) {
        this.module = module;
    }

    @Override
    void process(Binder binder, IBindingComplete bindingComplete) {
        module.onBindingComplete(bindingComplete);
        // install runs the child's configure and also picks up its @Provides methods.
        binder.install(module);
    }
}
