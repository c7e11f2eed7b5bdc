/*
 * Exposes the Guice-injected map from entry type to restore provider as the restore provider
 * container, and passes the base container a predicate that always answers false.
 */
package com.belvirix.backup.provider.restore;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.provider.GuiceProviderContainer;
import com.belvirix.util.Predicates;

import java.util.Map;

public class GuiceRestoreProviderContainer
    extends GuiceProviderContainer<IRestoreProvider>
    implements IRestoreProviderContainer {

    @Inject
    public GuiceRestoreProviderContainer(Map<EntryType, IRestoreProvider> providers) {
        super(providers, Predicates.alwaysFalse());
    }
}
