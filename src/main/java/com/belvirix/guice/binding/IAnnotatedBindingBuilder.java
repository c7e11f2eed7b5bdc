package com.belvirix.guice.binding;

import com.google.inject.Provider;

import java.lang.annotation.Annotation;

/**
 * Describes one binding of a container module: its annotation, its target and its scope
 *
 * @param <T> the bound type
 */
public interface IAnnotatedBindingBuilder<T> {

    IAnnotatedBindingBuilder<T> annotatedWith(Annotation annotation);

    IAnnotatedBindingBuilder<T> to(Class<? extends T> implementation);

    void toInstance(T instance);

    IAnnotatedBindingBuilder<T> toProvider(Class<? extends javax.inject.Provider<? extends T>> providerType);

    IAnnotatedBindingBuilder<T> toProvider(Provider<? extends T> provider);

    void in(Class<? extends Annotation> scopeAnnotation);
}
