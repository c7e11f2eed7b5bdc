package com.belvirix.text.translate;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Translates text piece by piece: at each index a translator either writes a replacement and
 * returns how many characters it consumed, or returns 0 and the character is copied unchanged.
 */
public abstract class CharSequenceTranslator {

    /**
     * Writes the translation of the text starting at index to out and returns the number of
     * characters consumed, or 0 when nothing at index is translated.
     */
    public abstract int translate(CharSequence input, int index, Writer out) throws IOException;

    public final String translate(CharSequence input) {
        StringWriter out = new StringWriter(input.length() * 2);
        int index = 0;
        try {
            while (index < input.length()) {
                int consumed = translate(input, index, out);
                if (consumed == 0) {
                    out.write(input.charAt(index));
                    index++;
                } else {
                    index += consumed;
                }
            }
        } catch (IOException e) {
            // A StringWriter does not throw
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
