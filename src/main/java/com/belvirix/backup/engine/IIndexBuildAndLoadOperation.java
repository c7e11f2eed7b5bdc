/*
 * Build-and-load index operation, given the reader builder that loads the stored index.
 */
package com.belvirix.backup.engine;

public interface IIndexBuildAndLoadOperation extends IIndexOperation {
    public void setImageReaderBuilder(IImageReaderBuilder builder);
}
