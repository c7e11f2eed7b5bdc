package com.belvirix.guice.binding;

import com.belvirix.guice.ContainerModule;

/**
 * Prepares the bindings of a root module, with those of its child modules, before the injector
 * is built
 *
 */
public class BindingPreperationProcessor {

    /**
     * Returns the number of bindings, which is how many times the completion event will be
     * called while the injector is built.
     */
    public int prepareBindings(ContainerModule module) {
        module.prepareBindings();
        return module.getBindingCount();
    }
}
