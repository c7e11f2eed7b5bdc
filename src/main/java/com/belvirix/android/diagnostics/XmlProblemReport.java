/*
 * Builds an XML problem report describing the device, the app and an optional failure. It can mail
 * the report through a chooser or store it in one private app file for later sending. Callers fill
 * category, operation and stack trace through the chained with methods, then call generate, which
 * wraps getProblemElement in a new DOM document and serialises it. save and load write and read
 * the XML as UTF-8, and send escapes it and attaches it to an ACTION_SEND intent.
 */
package com.belvirix.android.diagnostics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import com.belvirix.android.os.PackageInformation;
import com.belvirix.diagnostic.StackTraceUtils;
import com.belvirix.io.IOUtils;
import com.belvirix.text.StringEscapeUtils;
import com.belvirix.text.translate.AggregateTranslator;
import com.belvirix.text.translate.CharSequenceTranslator;
import com.belvirix.text.translate.LookupTranslator;
import com.belvirix.xml.DOMUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlProblemReport {

    private static final Logger logger = Logger.getLogger(XmlProblemReport.class.getSimpleName());

    private static final String SUPPORT_EMAIL_SUBJECT = "Example Mobile Error Report";
    private static final String SUPPORT_EMAIL = "reports@vendor.example";

    private static final String ERROR_REPORT_FILE = "error_report.xml";

    /**
     * Pairs each raw newline, carriage return and tab with a replacement token, so line structure
     * stays visible instead of being folded into spaces when the text passes through
     * Html.fromHtml.
     */
    private static final String[][] STACK_TRACE_ESCAPE = new String[][] {
            { "\n", "$lf;" },{ "\r", "$cr;" },{ "\t", "$tab;" }
    };

    /**
     * Combines the token table above with HTML4 entity escaping, so the report's XML markup
     * reaches Html.fromHtml as literal text rather than being read as tags.
     */
    public static final CharSequenceTranslator ESCAPE_REPORT =
            new AggregateTranslator(
                new LookupTranslator(STACK_TRACE_ESCAPE),
                StringEscapeUtils.ESCAPE_HTML4
            );

    private Context context;

    private String category;

    private String operation;

    /**
     * Set by either withStackTrace overload. generate passes it to getProblemElement, which leaves
     * out the stacktrace element when it is null.
     */
    private String stackTrace;

    public XmlProblemReport(Context context) throws IOException {
        this.context = context;
    }

    /**
     * These combined methods run their two steps in order. The with setters must be called first,
     * because generate reads the fields at the moment it runs.
     */
    public void generateAndSend(String title) throws IOException {
        String content = generate();

        send(title, content);
    }

    public void loadAndSend(String title) throws IOException {
        String content = load();

        send(title, content);
    }

    public void generateAndSave() throws IOException {
        String content = generate();

        save(content);
    }

    public String generate() throws IOException {
        try {
            Document doc = DOMUtils.BUILDER_FACTORY.newDocumentBuilder().newDocument();

            Element rootElem = getProblemElement(doc, stackTrace);

            doc.appendChild(rootElem);

            return DOMUtils.toXML(doc);
        } catch(ParserConfigurationException e) {
            throw new IllegalStateException("Parser configuration error: " + e.getMessage());
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier report in the same file. A file that cannot be opened or a
     * UTF-8 encoding failure is logged and swallowed, while an IOException from write reaches the
     * caller.
     */
    public void save(String content) throws IOException {
        Writer out = null;

        try {
            FileOutputStream fos = context.openFileOutput(ERROR_REPORT_FILE, Context.MODE_PRIVATE);

            out = new OutputStreamWriter(fos, "utf-8");
            out.write(content);
        } catch (FileNotFoundException e) {
            logger.log(Level.SEVERE, "Unable to save problem report", e);
        } catch (UnsupportedEncodingException e) {
            logger.log(Level.SEVERE, "Unable to encode problem report in utf-8", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Reads the saved report back as UTF-8. When nothing was saved, openFileInput throws
     * FileNotFoundException, so callers can check problemReportExists first.
     */
    public String load() throws IOException {
        FileInputStream in = null;

        try {
           in = context.openFileInput(ERROR_REPORT_FILE);

           return IOUtils.toString(in, "utf-8");
        } finally {
           IOUtils.closeQuietly(in);
        }
    }

    public static boolean problemReportExists(Context context) {
        return context.getFileStreamPath(ERROR_REPORT_FILE).exists();
    }

    public static void clearProblemReport(Context context) {
        // A missing file is not treated as an error, because the boolean returned by delete is
        // ignored.
        context.getFileStreamPath(ERROR_REPORT_FILE).delete();
    }

    public void send(String title, String content) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { SUPPORT_EMAIL });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                SUPPORT_EMAIL_SUBJECT);
        // The content is escaped and wrapped before Html.fromHtml converts it, so the extra
        // carries styled text rather than raw XML.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                Html.fromHtml(encode(content)));
        context.startActivity(Intent.createChooser(emailIntent, title));
    }

    private String encode(String content) {
        return "@sprite@" + ESCAPE_REPORT.translate(content) + "@sprite@";
    }

    /**
     * Each with method sets one field and returns this, which allows chains such as
     * withCategory(c).withStackTrace(e).generateAndSave().
     */
    public XmlProblemReport withCategory(String category) {
        this.category = category;
        return this;
    }

    public XmlProblemReport withOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public XmlProblemReport withStackTrace(Throwable throwable) {
        this.stackTrace = StackTraceUtils.getStackTrace(throwable);
        return this;
    }

    public XmlProblemReport withStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
        return this;
    }

    public Element getProblemElement(Document document, String stackTrace) {
        Element problem = DOMUtils.createElement(document, "problem", null);

        DOMUtils.appendElementWithText(problem, "manufacturer", Build.MANUFACTURER);

        DOMUtils.appendElementWithText(problem, "model", Build.MODEL);

        DOMUtils.appendElementWithText(problem, "product",Build.PRODUCT);

        DOMUtils.appendElementWithText(problem, "fingerprint",Build.FINGERPRINT);

        DOMUtils.appendElementWithText(problem, "release", Build.VERSION.RELEASE);

        DOMUtils.appendElementWithText(problem, "sdk", Build.VERSION.SDK);

        DOMUtils.appendElementWithText(problem, "fingerprint", Build.FINGERPRINT);

        // The package name and version lookups are each wrapped separately, so a failure only
        // drops that one element instead of aborting the whole report.
        try {
            String packageName = context.getPackageName();

            DOMUtils.appendElementWithText(problem, "package", packageName);
        } catch (Exception e) {}

        try {
            String packageVer = PackageInformation.getVersionFromPackageName(context, context.getPackageName());

            DOMUtils.appendElementWithText(problem, "appver", packageVer);
        } catch (Exception e) {}

        if(category != null) {
            DOMUtils.appendElementWithText(problem, "category", category);
        }

        if(operation != null) {
            DOMUtils.appendElementWithText(problem, "operation", operation);
        }

        if(stackTrace != null) {
            DOMUtils.appendElementWithText(problem, "stacktrace", stackTrace);
        }

        // Written last, as the current time in milliseconds since the epoch, in decimal.
        DOMUtils.appendElementWithText(problem, "date", Long.toString(System.currentTimeMillis()));

        return problem;
    }
}
