package com.belvirix.backup.location.onlineservice;

import android.content.ContentResolver;
import android.net.Uri;

import com.belvirix.io.IOUtils;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.SpanMap;
import com.belvirix.io.rollingfile.InputRollingPolicy;
import com.belvirix.io.rollingfile.InputRollingPolicySkipContext;

import java.io.IOException;
import java.util.logging.Logger;

/**
 *
 * Input rolling policy over OnlineServiceInputStreams. Any invocation to skip recalculates the span that
 * holds the target position and opens a new stream on that span, reporting the offset to skip within it.
 *
 */
public class OnlineServiceInputMultiPartPolicy implements InputRollingPolicy {
    private final static Logger logger = Logger.getLogger(OnlineServiceInputMultiPartPolicy.class.getName());
    private final ContentResolver contentResolver;

    private SpanMap spans;
    /**
     * Position in spans of the part whose stream is currently open.
     */
    private int index;

    private OnlineServiceInputStream currentStream;

    /**
     * A null or empty span map (no entries) is rejected so that span 0 always exists for getInitialStream.
     */
    public OnlineServiceInputMultiPartPolicy(SpanMap spans, ContentResolver contentResolver)
    {
        if(spans == null) {
            throw new IllegalArgumentException("spans cannot be null");
        } else if(spans.size() == 0) {
            throw new IllegalArgumentException("spans cannot have zero entries");
        }

        this.contentResolver = contentResolver;
        this.spans = spans;
    }

    @Override
    public InputStreamWithPosition getInitialStream() throws IOException {
        // Always restarts at the first span, so calling this again reopens the data from the
        // beginning.
        if(this.currentStream != null) {
            IOUtils.closeQuietly(this.currentStream);
        }
        this.index = 0;

        logger.finest("Creating initial stream from " + spans.getSpan(0));
        currentStream = new OnlineServiceInputStream(this.contentResolver, (Uri)spans.getSpan(0).tag);
        return currentStream;
    }

    @Override
    public InputStreamWithPosition getNextStream() throws IOException {
        // The previous part is closed before the next opens, so only one remote stream is held at
        // a time.
        IOUtils.closeQuietly(this.currentStream);

        OnlineServiceInputStream retVal = null;

        index++;

        if(index < spans.size()) {
            logger.finest("Getting next stream from " + spans.getSpan(index));
            currentStream = new OnlineServiceInputStream(this.contentResolver, (Uri)spans.getSpan(index).tag);
            retVal = this.currentStream;
        }

        // Null past the last span marks the end of the data.
        return retVal;
    }

    /**
     * For example, with 100-byte spans, index 1 at position 30 gives overall position 130.
     * Skipping 250 targets 380, which is span 3 at offset 80.
     */
    @Override
    public InputRollingPolicySkipContext skip(long n) throws IOException {
        // Map span pos to overall pos based on index, then seek in the overall span map to find the target index
        long mappedPos = spans.mapSpanPos(index, currentStream.position());

        long targetPos = mappedPos + n;

        SpanMap.SpanPosition pos = spans.mapOverallPos(targetPos);

        IOUtils.closeQuietly(currentStream);
        // Create a new stream at the correct span
        this.index = pos.span.index;

        SpanMap.Span span = pos.span;
        long startOffset = pos.offset;
        Long endOffset = null;

        // A fresh stream is opened even when the target is in the same span, because the stream
        // starts at byte 0 and the caller skips startOffset within it.
        currentStream = new OnlineServiceInputStream(this.contentResolver, (Uri)span.tag);

        logger.fine("skip(): " + String.format("%s ranged [%d,%d] on span %s", span.name, startOffset, endOffset, span));
        return new InputRollingPolicySkipContext(currentStream, span.startPosition, startOffset);
    }
}
