/*
 * Declares one hook that prepares a builder before it builds.
 */
package com.belvirix.guice;

public interface IBindingBuilder {

	void prepareBuild();

}
