/*
 * Decides whether the canvas display is needed by looking up
 * Configuration.isLayoutSizeAtLeast(int) through reflection. A missing or inaccessible method is
 * logged and yields null; the method is never invoked.
 */
package com.belvirix.backup.layout;

import android.content.res.Configuration;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XLargeScreenManager {
    private static Logger logger = Logger.getLogger(XLargeScreenManager.class.getName());

    public Method getConfigurationMethod() {
        Method method = null;
        try {
            method = Configuration.class.getMethod("isLayoutSizeAtLeast", int.class);
        } catch(SecurityException e) {
            logger.log(Level.WARNING, "Unable to get Configuration method", e);
        } catch(NoSuchMethodException e) {
            logger.warning("isLayoutSizeAtLeast() not found on Configuration class");
        }
        return method;
    }

    public boolean isCanvasDisplayRequired() {
        // True whenever the platform has the method, whatever the actual screen size.
        return getConfigurationMethod() != null;
    }
}
