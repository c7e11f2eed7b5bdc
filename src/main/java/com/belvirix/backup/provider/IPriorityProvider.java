package com.belvirix.backup.provider;

/**
 * Higher values run earlier when iterated through GuiceProviderContainerPriority.
 */
public interface IPriorityProvider extends IProvider {
  // Indicates execution order.
  int getPriority();
}
