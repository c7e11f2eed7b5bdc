package com.belvirix.xml;

/**
 * An XML namespace: the URI that identifies it and the prefix its names are written with.
 */
public class Namespace {
    public static final Namespace EMPTY_NAMESPACE = new Namespace("", "");

    private final String prefix;

    private final String uri;

    public Namespace(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getURI() {
        return uri;
    }

    /**
     * True when the given URI is this namespace's; a null URI is the empty namespace's.
     */
    public boolean isSame(String uri) {
        return this.uri.equals(uri == null ? "" : uri);
    }
}
