/*
 * Guice-injected container of backup providers keyed by entry type, with an injected predicate;
 * GuiceProviderContainerPriority holds all the behaviour, and this class adds the
 * IBackupProviderContainer type.
 */
package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.provider.GuiceProviderContainerPriority;
import com.belvirix.util.Predicate;

import java.util.Map;

public class GuiceBackupProviderContainer extends
		GuiceProviderContainerPriority<IBackupProvider>
		implements
		IBackupProviderContainer {
	
	@Inject
	public GuiceBackupProviderContainer(final Map<EntryType, IBackupProvider> providers, final Predicate<IBackupProvider> predicate) {
		super(providers, predicate);
	}
	
	
}
