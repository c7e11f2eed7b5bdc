/*
 * Gives Guice the ContentResolver of the Context that Guice has bound.
 */
package com.belvirix.guice;

import android.content.ContentResolver;
import android.content.Context;

import com.google.inject.Provider;

import javax.inject.Inject;

/**
 * Provides the content resolver of the bound Context
 *
 */
public class ContentResolverProvider implements Provider<ContentResolver> {
    /**
     * Set by Guice through field injection, so get() works only on an instance Guice created or
     * injected.
     */
    @Inject private Context context;

    @Override
    public ContentResolver get() {
        return context.getContentResolver();
    }
}
