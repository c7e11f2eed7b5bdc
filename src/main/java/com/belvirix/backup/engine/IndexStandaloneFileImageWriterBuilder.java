/*
 * Writes an index to its own file. Only the index writer is supported; the other builders throw
 * NotImplementedException. It reports no flags and no compression or encryption.
 */
package com.belvirix.backup.engine;

import com.belvirix.diagnostic.NotImplementedException;
import com.belvirix.backup.imagefile.storage.IImageWriter;

import java.io.IOException;

public class IndexStandaloneFileImageWriterBuilder implements IImageWriterBuilder {
    private final String fileName;

    public IndexStandaloneFileImageWriterBuilder(String fileName) {
        this.fileName = fileName;
    }

    public IImageWriter buildForContent() throws IOException {
        throw new NotImplementedException();
    }

    public IImageWriter buildForImageHeader() throws IOException {
        throw new NotImplementedException();
    }

    public IImageWriter buildForIndexWrite() throws IOException {
        //The standalone index file is written uncompressed
        return new FileImageWriterBuilder(fileName).useCompression(false).buildForImageHeader();
    }

    public IImageWriter buildForUncompressibleContent() throws IOException {
        throw new NotImplementedException();
    }

    public int getImageFlags() {
        // Matches what buildForIndexWrite produces: no compression and no encryption bits.
        return 0;
    }

    public boolean useCompression() {
        return false;
    }

    public boolean useEncryption() {
        return false;
    }
}
