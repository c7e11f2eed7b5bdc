/*
 * Declares a builder that produces a Guice Injector while reporting load progress.
 */
package com.belvirix.guice;

import com.google.inject.Injector;

public interface IContainerBuilder {
	
	Injector build(IContainerLoadProgressEvent loadProgressEvent);

}
