// Stand-in for the IntelliJ Platform's EncodingManager: the default encoding of files is UTF-8.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class EncodingManager {
    public static @NotNull EncodingManager getInstance() {
        return ApplicationManager.getApplication().getService(EncodingManager.class);
    }

    public @NotNull Charset getDefaultCharset() {
        // Always UTF-8 in this stub. In IntelliJ the result follows the encoding setting.
        return StandardCharsets.UTF_8;
    }
}
