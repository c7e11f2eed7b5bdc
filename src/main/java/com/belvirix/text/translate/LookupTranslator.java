/*
 * The constructor maps each first-column text to its replacement and records the shortest and
 * longest key lengths. translate then tries substrings at the index from the longest length down
 * to the shortest, and writes the first one found.
 */
package com.belvirix.text.translate;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces each text of the first column by the text beside it, trying the longest text first.
 */
public class LookupTranslator extends CharSequenceTranslator {

    private final Map<String, String> lookup = new HashMap<String, String>();

    /**
     * Stays Integer.MAX_VALUE for an empty table, so translate's loop never runs and every
     * character is copied unchanged.
     */
    private int shortest = Integer.MAX_VALUE;

    private int longest = 0;

    public LookupTranslator(final String[][] lookup) {
        for (final String[] pair : lookup) {
            // A repeated key keeps the replacement from its last row.
            this.lookup.put(pair[0], pair[1]);
            shortest = Math.min(shortest, pair[0].length());
            longest = Math.max(longest, pair[0].length());
        }
    }

    @Override
    public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        // Caps the length at the text left, so with longest 6 and 2 characters remaining, lengths
        // 2 down to shortest are tried.
        int max = Math.min(longest, input.length() - index);
        for (int length = max; length >= shortest; length--) {
            final String replacement = lookup.get(input.subSequence(index, index + length).toString());
            if (replacement != null) {
                out.write(replacement);
                return length;
            }
        }
        return 0;
    }

}
