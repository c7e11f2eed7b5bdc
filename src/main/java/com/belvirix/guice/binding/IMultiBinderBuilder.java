package com.belvirix.guice.binding;

/**
 * Builds a keyed map binding: each key added is bound to its own value, and the values are
 * injected together as a Map of K to V
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface IMultiBinderBuilder<K, V> {

    IAnnotatedBindingBuilder<V> addBinding(K key);
}
