/*
 * Index load operation, given the reader builder that opens the image's index.
 */
package com.belvirix.backup.engine;

public interface IIndexLoadOperation extends IIndexOperation {
    public void setImageReaderBuilder(IImageReaderBuilder builder);
}
