package com.belvirix.backup.provider.backup;

import com.belvirix.backup.provider.IProviderContainer;

/**
 * The backup providers of this device, iterated in priority order.
 */
public interface IBackupProviderContainer extends IProviderContainer<IBackupProvider> {
}
