package com.belvirix.backup.engine;

/**
 * Builds a new index from the backup providers of this device.
 */
public interface IIndexBuildOperation extends IIndexOperation {
}
