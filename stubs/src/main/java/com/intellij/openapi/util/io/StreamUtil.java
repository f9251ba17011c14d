// Stand-in for the IntelliJ Platform's StreamUtil.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.Reader;

public final class StreamUtil {
    private StreamUtil() {
    }

    public static @NotNull String readText(@NotNull Reader reader) throws IOException {
        return FileUtil.loadTextAndClose(reader);
    }
}
