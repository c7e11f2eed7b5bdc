/*
 * Lays named, tagged spans end to end along one overall position range and translates between
 * overall positions and offsets within a span. Span.create derives a new span's start from the end
 * of the current last span, and addSpan appends it and grows totalSize, so each span must be
 * created and then added before the next is created. mapOverallPos searches for the span that
 * contains an overall position, and mapSpanPos goes the other way, from a span index and offset to
 * an overall position.
 */
package com.belvirix.io;

import com.belvirix.collections.Lists;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class SpanMap implements Serializable, Iterable<SpanMap.Span> {
    private LinkedList<Span> spans = Lists.newLinkedList();
    private long totalSize = 0;

    /**
     * Each span covers startPosition inclusive up to endPosition exclusive and links to the span
     * before it; index is 0 for the first span and one more than the previous span's index after
     * that.
     */
    public static class Span implements Serializable {
        public String name;
        public Object tag;
        public long length;
        public long startPosition;
        public long endPosition;
        public Span previous;
        public int index;

        public Span(String name, Object tag, long length, long startPosition, long endPosition, Span previous) {
            this.name = name;
            this.tag = tag;
            this.length = length;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.previous = previous;
            this.index = (previous == null ? 0 : previous.index + 1);
        }

        public boolean in(long position) {
            return (position >= startPosition && position < endPosition);
        }

        /**
         * Does not add the span to the map; until it is passed to addSpan, a second create call
         * computes the same start. With a last span ending at 100, a length of 20 gives the range
         * 100 to 120.
         */
        public static Span create(final SpanMap spanMap, String name, Object tag, long length) {
            long startPosition = (spanMap.getLast() != null) ? spanMap.getLast().endPosition : 0;
            long endPosition = startPosition + length;

            return new Span(name, tag, length, startPosition, endPosition, spanMap.getLast());
        }

        @Override
        public String toString() {
            return "Span{" +
                    "name='" + name + '\'' +
                    ", index=" + index +
                    ", tag=" + tag +
                    ", length=" + length +
                    ", startPosition=" + startPosition +
                    ", endPosition=" + endPosition +
                    '}';
        }
    }

    /**
     * Non-static, so each instance belongs to a SpanMap; offset is measured from the span's
     * startPosition.
     */
    public class SpanPosition {
        public Span span;
        public long offset;

        public SpanPosition(Span span, long offset) {
            this.span = span;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "SpanPosition{" +
                    "span=" + span +
                    ", offset=" + offset +
                    '}';
        }
    }

    /**
     * Does not check that the span starts where the last one ends; totalSize is simply the sum of
     * the lengths added.
     */
    public void addSpan(Span span) {
        spans.add(span);
        totalSize += span.length;
    }

    public SpanPosition mapOverallPos(long position) {
        if (position > totalSize) {
            throw new IndexOutOfBoundsException("position (" + position +
                    ") must <= to total size of spans (" + totalSize + ")");
        }

        // Linear scan in list order. With spans of lengths 10 and 5, position 12 falls in the
        // second span at offset 2. Negative positions match no span and end in the
        // IllegalStateException.
        for (Span span : spans) {
            if (span.in(position)) {
                return new SpanPosition(span, position - span.startPosition);
            }
        }

        throw new IllegalStateException("Position did not map to a span!");
    }

    public long mapSpanPos(int currSpanIndex, long position) {
        if (currSpanIndex >= spans.size()) {
            throw new IndexOutOfBoundsException("currSpanIndex must be less than the number of spans");
        }

        // LinkedList.get walks the list, so this lookup takes time proportional to the index.
        Span span = spans.get(currSpanIndex);

        if (position >= span.length) {
            throw new IndexOutOfBoundsException("position (" + position +
                    ") must < to size of the span (" + span.length + ")");
        }

        // For a span starting at 10 with length 5, offset 3 maps to 13.
        return span.startPosition + position;
    }

    public Span getSpan(int index) {
        return spans.get(index);
    }

    public int size() {
        return spans.size();
    }

    private Span getLast() {
        return (spans.size() > 0) ? spans.getLast() : null;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public Iterator<Span> iterator() {
        return spans.iterator();
    }
}
