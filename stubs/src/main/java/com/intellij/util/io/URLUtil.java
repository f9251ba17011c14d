// Stand-in for the IntelliJ Platform's URLUtil.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public final class URLUtil {
    public static final String SCHEME_SEPARATOR = "://";

    private URLUtil() {
    }

    public static @NotNull File urlToFile(@NotNull URL url) {
        try {
            return new File(url.toURI().getSchemeSpecificPart());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }
}
