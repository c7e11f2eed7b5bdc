package com.belvirix.backup.location;

import com.belvirix.io.IOUtils;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.SpanMap;
import com.belvirix.io.rollingfile.InputRollingPolicy;
import com.belvirix.io.rollingfile.InputRollingPolicySkipContext;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Reads an image stored as a sequence of spans, opening one download stream per span. An optional
 * overall byte range set through setRange trims the start of the first span read and the end of
 * the last.
 */
public abstract class RangedGetInputRollingPolicy implements InputRollingPolicy {
	private static class Range {
		long start;
		/**
		 * Null means read to the end of the span.
		 */
		Long end;
	}
	
	private static final Logger logger = Logger.getLogger(RangedGetInputRollingPolicy.class.getName());
	
	private SpanMap spans;
	private InputStreamWithPosition currentStream;
	private int index;
	private Long startOffset;
	private Long endOffset;
	
	private SpanMap.SpanPosition lowerSpan;
	private SpanMap.SpanPosition upperSpan;	
	
	public RangedGetInputRollingPolicy(ImageFileInfo imageFileInfo) {
		spans = (SpanMap)imageFileInfo.getLocationExtra();
	}

	public abstract InputStreamWithPosition createDownloadInputStream(SpanMap.Span span, long startByte, Long end) throws IOException;

	@Override
	public InputStreamWithPosition getInitialStream() throws IOException {
		index = 0;
		
		// startOffset and lowerSpan are set together only by setRange, so without a range the read
		// starts at span 0.
		if(startOffset != null) {
			// Start at the span that contains the lower bound of the range
			if(lowerSpan.span.index != index) {
				index = lowerSpan.span.index;
			}
		}

		// The range's end is null unless this span also holds the upper bound.
		Range range = getRange(index);
		logger.fine("Using initial stream index=" + index + " [" + range.start + "-" + range.end + "]");
		currentStream = createDownloadInputStream(spans.getSpan(index), range.start, range.end);
		return currentStream;
	}

	@Override
	public InputStreamWithPosition getNextStream() throws IOException {
		InputStreamWithPosition nextStream = null;
		// The old stream is closed before the index advances, so at most one span download is
		// open.
		IOUtils.closeQuietly(currentStream);
		index++;
		
		// Returns null once the last span has been handed out, which ends the rolling read.
		if(index < spans.size()) {
			Range range = getRange(index);
			logger.fine("Using next stream index=" + index + " [" + range.start + "-" + range.end + "]");
			currentStream = createDownloadInputStream(spans.getSpan(index), range.start, range.end);
			nextStream = currentStream;
		}
		
		return nextStream;
	}

	/**
	 * Works in overall position space, so a large count can jump over several spans and land in
	 * the middle of one.
	 */
	@Override
	public InputRollingPolicySkipContext skip(long count) throws IOException {
		// Skip in overall position space...
		
		long curPos = spans.mapSpanPos(index, currentStream.position());
		long newPos = curPos + count;
		SpanMap.SpanPosition pos = spans.mapOverallPos(newPos);
		
		logger.fine("skip(" + count + "): curPos=" + curPos + " newPos=" + newPos);
		logger.fine("skip(): index=" + index + ", pos=" + pos);
		
		// The current stream is always replaced, even when the target lies in the same span.
		IOUtils.closeQuietly(currentStream);
		
		index = pos.span.index;
		SpanMap.Span newSpan = pos.span;
		long skipBytes = pos.offset;
		
		Range range = getRange(index);
		// range.end can be null here, which formats as "null".
		String info = String.format("%s ranged [%d,%d] on span %s", newSpan.name, skipBytes, range.end, newSpan);
		logger.fine("skip(): " + info);
		
		currentStream = createDownloadInputStream(spans.getSpan(index), skipBytes, range.end);
		// The context carries the span's overall start plus the offset within it, letting the
		// caller rebuild the overall position.
		return new InputRollingPolicySkipContext(currentStream, newSpan.startPosition, skipBytes);
	}

	/**
	 * Start is 0 and end is null except on the spans holding the bounds. For example, if
	 * startOffset maps to span 2 at offset 100, only span 2 starts at 100.
	 */
	private Range getRange(int index) {
		Range range = new Range();
		
		range.start = 0;
		
		if(startOffset != null) {
			if(lowerSpan.span.index == index) {
				range.start = spans.mapOverallPos(startOffset).offset;
			}
			
		}
		
		if(endOffset != null) {
			if(upperSpan.span.index == index) {
				range.end = spans.mapOverallPos(endOffset).offset;
			}
		}
		
		logger.fine("Built range [" + range.start + "-" + range.end + "]");
		return range;
	}
	
	/**
	 * Must run before getInitialStream for the range to apply. The upper span is only looked up
	 * when end is non-null.
	 */
	public void setRange(long start, Long end) {
		this.startOffset = start;
		this.endOffset = end;
		
		lowerSpan = spans.mapOverallPos(start);
		
		upperSpan = null;
		if(end != null) {
			upperSpan = spans.mapOverallPos(end);
		}
		
		logger.fine("Set Lower Range: " + start);
		logger.fine("Lower Span: " + lowerSpan);
		
		logger.fine("Set Upper Range: " + end);
		logger.fine("Upper Span: " + upperSpan);
	}
}
