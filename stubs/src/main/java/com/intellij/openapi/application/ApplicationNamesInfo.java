// Stand-in for the IntelliJ Platform's ApplicationNamesInfo: the names of the product the host is.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApplicationNamesInfo {
    private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

    private ApplicationNamesInfo() {
    }

    public static @NotNull ApplicationNamesInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Fixed names here; the platform reads them from the product's descriptor.
     */
    public @NotNull String getProductName() {
        return "Amplicode Host";
    }

    public @NotNull String getFullProductName() {
        return getProductName();
    }

    public @NotNull String getLowercaseProductName() {
        return "amplicode host";
    }

    public @Nullable String getEditionName() {
        return null;
    }
}
