package com.belvirix.guice;

/**
 * Supplies the root module a container is built from
 *
 */
public interface IContainerModuleProvider {

    ContainerModule getRootModule();
}
