/*
 * Builds BoxNetInputRollingPolicy readers for image files on box.net, giving every policy the same
 * HTTP manager and auth token provider. The ranged variant also limits the policy to a byte range
 * through setRange before returning it, while the plain variant never calls setRange.
 */
package com.belvirix.backup.location.boxnet;

import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.RangedGetImageReaderBuilder;
import com.belvirix.io.rollingfile.InputRollingPolicy;

import java.util.logging.Logger;

import net.box.impl.simple.core.BoxHTTPManager;

public class BoxNetImageReaderBuilder extends RangedGetImageReaderBuilder {

    private static Logger logger = Logger.getLogger(BoxNetImageReaderBuilder.class.getName());
    
    private BoxHTTPManager httpManager;
    private IAuthTokenProvider authTokenProvider;

    public BoxNetImageReaderBuilder(final BoxHTTPManager httpManager, 
            final IAuthTokenProvider authTokenProvider) {
        this.httpManager = httpManager;
        this.authTokenProvider = authTokenProvider;
    }
    
    @Override
    public InputRollingPolicy createRangedInputRollingPolicy(final ImageFileInfo fileInfo, 
            final long startOffset, final Long endOffset) {
        BoxNetInputRollingPolicy policy = new BoxNetInputRollingPolicy(httpManager, 
                authTokenProvider, fileInfo);
        
        logger.fine("Creating box.net input policy range [" + startOffset + "-" + endOffset + "]");
        // endOffset is a boxed Long and is forwarded unchanged, so a null end reaches setRange as
        // null, and the log line prints it as "null".
        policy.setRange(startOffset, endOffset);
        return policy;
    }

    @Override
    public InputRollingPolicy createInputRollingPolicy(ImageFileInfo fileInfo) {
        return new BoxNetInputRollingPolicy(httpManager, authTokenProvider, fileInfo);
    }
    
}
