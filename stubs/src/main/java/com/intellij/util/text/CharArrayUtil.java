// Stand-in for the IntelliJ Platform's CharArrayUtil.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.io.Reader;
import java.io.StringReader;

public final class CharArrayUtil {
    private CharArrayUtil() {
    }

    public static @NotNull Reader readerFromCharSequence(@NotNull CharSequence text) {
        return new StringReader(text.toString());
    }
}
