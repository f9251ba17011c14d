// Stand-in for the IntelliJ Platform's Strings helpers.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Strings {
    private Strings() {
    }

    public static @NotNull String trimEnd(@NotNull String s, @NotNull String suffix) {
        return StringUtil.trimEnd(s, suffix);
    }

    public static int compare(@Nullable String s1, @Nullable String s2, boolean ignoreCase) {
        if (s1 == null || s2 == null) return s1 == null ? (s2 == null ? 0 : -1) : 1;
        return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
    }
}
