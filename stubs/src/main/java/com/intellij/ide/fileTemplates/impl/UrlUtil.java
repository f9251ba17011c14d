// Stand-in for the IntelliJ Platform's UrlUtil: reads the text behind a URL.
package com.intellij.ide.fileTemplates.impl;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class UrlUtil {
    private UrlUtil() {
    }

    public static @NotNull String loadText(@NotNull URL url) throws IOException {
        try (InputStream stream = url.openStream()) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
        }
    }
}
