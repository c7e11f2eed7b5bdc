/*
 * Combines translators into one that, at each index, tries them in constructor order and uses the
 * first that consumes input.
 */
package com.belvirix.text.translate;

import java.io.IOException;
import java.io.Writer;

public class AggregateTranslator extends CharSequenceTranslator {

    private final CharSequenceTranslator[] translators;

    public AggregateTranslator(final CharSequenceTranslator... translators) {
        // Cloning keeps later changes to the caller's array out of the chain.
        this.translators = translators == null ? null : translators.clone();
    }

    @Override
    public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        for (final CharSequenceTranslator translator : translators) {
            final int consumed = translator.translate(input, index, out);
            // A nonzero count ends the search, so earlier translators take precedence; 0 means
            // none handled this index.
            if (consumed != 0) {
                return consumed;
            }
        }
        return 0;
    }

}
