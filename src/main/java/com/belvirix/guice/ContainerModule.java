/*
 * Base Guice module that records its bindings as a list of Element objects before any injector
 * exists, and replays them when Guice calls configure. Subclasses fill the list in prepareBindings
 * through addBinding, newMultiBinder and addModule. bindingCount tracks how many bindings will be
 * processed so that progress can be reported. onBindingComplete must be called before the injector
 * is created.
 */
package com.belvirix.guice;

import com.google.inject.AbstractModule;
import com.belvirix.guice.binding.BindingBuilder;
import com.belvirix.guice.binding.BindingProcessor;
import com.belvirix.guice.binding.Element;
import com.belvirix.guice.binding.IAnnotatedBindingBuilder;
import com.belvirix.guice.binding.IMultiBinderBuilder;
import com.belvirix.guice.binding.ModuleElement;
import com.belvirix.guice.binding.MultiBinderBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of a Guice container module
 *
 */
public abstract class ContainerModule extends AbstractModule {

    private IBindingComplete bindingCompleteEvent;
    private List<Element> bindings = new ArrayList<Element>();
    private int bindingCount = 0;

    public abstract void prepareBindings();

    @Override
    protected void configure() {
        if (bindingCompleteEvent == null)
            throw new IllegalStateException("Must set the onBindingComplete event before building the injector");

        // The BindingProcessor runs only when something was recorded, and configureAfterBinding
        // runs afterwards in either case.
        if (getBindings().size() > 0){
            BindingProcessor bindingProcessor = new BindingProcessor(binder(), bindingCompleteEvent);
            bindingProcessor.process(getBindings());
        }

        configureAfterBinding();
    }

    protected void configureAfterBinding() {
    }

    /**
     * The child's prepareBindings runs here so its count is known at once. For example, a module
     * with 2 addBinding calls plus a child holding 3 bindings reports 5.
     */
    protected void addModule(ContainerModule module){
        ModuleElement elem = new ModuleElement(module);
        module.prepareBindings();

        bindingCount += module.getBindingCount();

        getBindings().add(elem);
    }

    public <T> IAnnotatedBindingBuilder<T> addBinding(Class<T> classType){
        BindingBuilder<T> builder = new BindingBuilder<T>(classType);
        getBindings().add(builder.binding());
        increaseBindingCount();
        return builder;
    }

    /**
     * Unlike addBinding, this does not raise bindingCount.
     */
    protected <K,V>  IMultiBinderBuilder<K,V> newMultiBinder(Class<K> keyType,  Class<V> valueType){
        MultiBinderBuilder<K, V> builder = new MultiBinderBuilder<K, V>(this, keyType, valueType);
        getBindings().add(builder.binding());
        return builder;
    }

    public void onBindingComplete(IBindingComplete bindingCompleteEvent) {
        this.bindingCompleteEvent = bindingCompleteEvent;
    }

    public List<Element> getBindings() {
        return bindings;
    }

    public void increaseBindingCount() {
        bindingCount++;
    }

    public int getBindingCount() {
        return bindingCount;
    }
}
