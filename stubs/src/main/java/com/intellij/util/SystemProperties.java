// Stand-in for the IntelliJ Platform's SystemProperties.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class SystemProperties {
    private SystemProperties() {
    }

    public static @NotNull String getUserHome() {
        return System.getProperty("user.home");
    }
}
