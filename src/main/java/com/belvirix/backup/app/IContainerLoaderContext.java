/*
 * Gives access to an AsyncContainerLoader and lets one be set.
 */
package com.belvirix.backup.app;

import com.belvirix.guice.AsyncContainerLoader;

public interface IContainerLoaderContext {
	AsyncContainerLoader getContainerLoader();
    void setAsyncContainerLoader(AsyncContainerLoader asyncLoader);
}
