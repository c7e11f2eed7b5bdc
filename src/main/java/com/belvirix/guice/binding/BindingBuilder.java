/*
 * Setters only store the parts of a binding. The Element from binding() later replays them on a
 * Guice Binder: it binds the type, adds the optional annotation, picks one target and applies the
 * scope.
 */
package com.belvirix.guice.binding;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.binder.ScopedBindingBuilder;
import com.belvirix.guice.IBindingComplete;

import java.lang.annotation.Annotation;

/**
 * Records one binding of a container module. The binding is made in Guice only when its element
 * is processed, so the target and scope may be set after the element has been listed.
 *
 * @param <T> the bound type
 */
public class BindingBuilder<T> implements IAnnotatedBindingBuilder<T> {

    private final Class<T> classType;
    private Annotation annotation;
    private Class<? extends T> implementation;
    private T instance;
    private Class<? extends javax.inject.Provider<? extends T>> providerType;
    private Provider<? extends T> provider;
    private Class<? extends Annotation> scopeAnnotation;

    public BindingBuilder(Class<T> classType) {
        this.classType = classType;
    }

    @Override
    public IAnnotatedBindingBuilder<T> annotatedWith(Annotation annotation) {
        this.annotation = annotation;
        return this;
    }

    @Override
    public IAnnotatedBindingBuilder<T> to(Class<? extends T> implementation) {
        this.implementation = implementation;
        return this;
    }

    @Override
    public void toInstance(T instance) {
        this.instance = instance;
    }

    @Override
    public IAnnotatedBindingBuilder<T> toProvider(Class<? extends javax.inject.Provider<? extends T>> providerType) {
        this.providerType = providerType;
        return this;
    }

    @Override
    public IAnnotatedBindingBuilder<T> toProvider(Provider<? extends T> provider) {
        this.provider = provider;
        return this;
    }

    @Override
    public void in(Class<? extends Annotation> scopeAnnotation) {
        this.scopeAnnotation = scopeAnnotation;
    }

    public Element binding() {
        // The element keeps a reference to this builder and reads its fields only in process, so
        // setters called after binding() still shape the binding.
        return new Element() {
            @Override
            void process(Binder binder, IBindingComplete bindingComplete) {
                AnnotatedBindingBuilder<T> builder = binder.bind(classType);
                bindTarget(annotation == null ? builder : builder.annotatedWith(annotation));
                // Called once per element, after the binding has been handed to Guice.
                bindingComplete.onBindingComplete();
            }
        };
    }

    /**
     * Binds the recorded target and scope. With no target the type is bound to itself.
     */
    void bindTarget(LinkedBindingBuilder<T> builder) {
        // An instance takes precedence over every other target, and the scope is skipped because
        // Guice's toInstance returns nothing to scope.
        if (instance != null) {
            builder.toInstance(instance);
            return;
        }

        ScopedBindingBuilder scopedBuilder = builder;
        // Only one target is used, in this order of precedence: for example, to(A) followed by
        // toProvider(P.class) still binds to A.
        if (implementation != null) {
            scopedBuilder = builder.to(implementation);
        } else if (providerType != null) {
            scopedBuilder = builder.toProvider(providerType);
        } else if (provider != null) {
            scopedBuilder = builder.toProvider(provider);
        }

        // With no target set, scopedBuilder is still the plain builder, so the scope applies to
        // the type bound to itself.
        if (scopeAnnotation != null) {
            scopedBuilder.in(scopeAnnotation);
        }
    }
}
