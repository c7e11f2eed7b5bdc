package com.belvirix.text;

import com.belvirix.text.translate.CharSequenceTranslator;
import com.belvirix.text.translate.LookupTranslator;

public class StringEscapeUtils {
	/**
	 * Escapes the characters that HTML gives a meaning: &amp; &lt; &gt; and &quot;.
	 */
	public static final CharSequenceTranslator ESCAPE_HTML4 = new LookupTranslator(new String[][] {
			{ "&", "&amp;" }, { "<", "&lt;" }, { ">", "&gt;" }, { "\"", "&quot;" }
	});
}
