// Stand-in for the IntelliJ Platform's BrowserUtil: opens URLs and files in the desktop's browser (a log line where
// there is no desktop).
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URL;

public final class BrowserUtil {
    private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

    private BrowserUtil() {
    }

    public static boolean isAbsoluteURL(@NotNull String url) {
        return url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*");
    }

    public static void browse(@NotNull String url) {
        browse(URI.create(isAbsoluteURL(url) ? url.trim() : "http://" + url.trim()));
    }

    public static void browse(@NotNull URL url) {
        browse(url.toExternalForm());
    }

    public static void browse(@NotNull File file) {
        browse(file.toURI());
    }

    public static void browse(@NotNull URI uri) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(uri);
                return;
            } catch (Exception e) {
                LOG.warn("Cannot open " + uri, e);
                return;
            }
        }
        LOG.info("No browser to open " + uri);
    }

    /** Opens a URL, or a local path with the application the desktop gives its type. */
    public static void open(@NotNull String url) {
        File file = new File(url);
        if (!isAbsoluteURL(url) && file.exists() && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            try {
                Desktop.getDesktop().open(file);
                return;
            } catch (Exception e) {
                LOG.warn("Cannot open " + url, e);
                return;
            }
        }
        browse(url);
    }
}
