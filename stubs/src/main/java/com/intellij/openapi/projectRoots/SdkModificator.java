// Stand-in for the IntelliJ Platform's SdkModificator: changes to an SDK, applied on commit.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SdkModificator {
    @NotNull String getName();

    void setName(@NotNull String name);

    @Nullable String getHomePath();

    void setHomePath(@Nullable String path);

    @Nullable String getVersionString();

    void setVersionString(@Nullable String versionString);

    void commitChanges();
}
