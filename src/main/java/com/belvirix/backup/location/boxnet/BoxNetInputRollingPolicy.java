/*
 * Supplies the download step for RangedGetInputRollingPolicy. Given a span and byte offsets, it
 * opens a BoxDownloadInputStream addressed by the span's name, using the shared HTTP manager.
 */
package com.belvirix.backup.location.boxnet;

import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.RangedGetInputRollingPolicy;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.SpanMap;

import java.io.IOException;
import java.util.logging.Logger;

import net.box.BoxDownloadInputStream;
import net.box.impl.simple.core.BoxHTTPManager;

public class BoxNetInputRollingPolicy extends RangedGetInputRollingPolicy {

    @SuppressWarnings("unused")
    private final static Logger logger = Logger.getLogger(BoxNetInputRollingPolicy.class.getName());
    
    private final BoxHTTPManager httpManager;
    private final IAuthTokenProvider authTokenProvider;
    
    public BoxNetInputRollingPolicy(final BoxHTTPManager httpManager, 
            final IAuthTokenProvider authTokenProvider, final ImageFileInfo fileInfo) {
        super(fileInfo);        
        this.httpManager = httpManager;
        this.authTokenProvider = authTokenProvider;
    }
    
    @Override
    public InputStreamWithPosition createDownloadInputStream(final SpanMap.Span spanToGet, final long startOffset, final Long endOffset) throws IOException {
        // The auth token is requested from the provider on every call rather than stored, so each
        // span download uses whatever token the provider returns at that moment. startOffset and
        // the nullable endOffset are passed through as given.
        return new BoxDownloadInputStream(this.httpManager, this.authTokenProvider.getAuthToken(), 
                spanToGet.name, startOffset, endOffset);
    }

}
