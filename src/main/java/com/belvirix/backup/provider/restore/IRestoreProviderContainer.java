package com.belvirix.backup.provider.restore;

import com.belvirix.backup.provider.IProviderContainer;

/**
 * The restore providers, looked up by the entry type they restore.
 */
public interface IRestoreProviderContainer extends IProviderContainer<IRestoreProvider> {
}
