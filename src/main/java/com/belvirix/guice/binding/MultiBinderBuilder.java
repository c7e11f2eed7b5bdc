package com.belvirix.guice.binding;

import com.google.inject.Binder;
import com.google.inject.multibindings.MapBinder;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.IBindingComplete;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the entries of a keyed multibinding and binds them with a Guice MapBinder, which
 * injects them as a Map of K to V. Each entry counts as one binding of the module.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class MultiBinderBuilder<K, V> implements IMultiBinderBuilder<K, V> {

    private final ContainerModule module;
    private final Class<K> keyType;
    private final Class<V> valueType;
    private final List<K> keys = new ArrayList<K>();
    private final List<BindingBuilder<V>> values = new ArrayList<BindingBuilder<V>>();

    public MultiBinderBuilder(ContainerModule module, Class<K> keyType, Class<V> valueType) {
        this.module = module;
        this.keyType = keyType;
        this.valueType = valueType;
    }

    /**
     * The entry's target and scope are used; an annotation set on it is not.
     */
    @Override
    public IAnnotatedBindingBuilder<V> addBinding(K key) {
        BindingBuilder<V> builder = new BindingBuilder<V>(valueType);
        keys.add(key);
        values.add(builder);
        module.increaseBindingCount();
        return builder;
    }

    public Element binding() {
        return new Element() {
            @Override
            void process(Binder binder, IBindingComplete bindingComplete) {
                // A key bound twice is allowed; the map then holds the value bound last.
                MapBinder<K, V> mapBinder = MapBinder.newMapBinder(binder, keyType, valueType).permitDuplicates();

                for (int i = 0; i < keys.size(); i++) {
                    values.get(i).bindTarget(mapBinder.addBinding(keys.get(i)));
                    bindingComplete.onBindingComplete();
                }
            }
        };
    }
}
