// Stand-in for the IntelliJ Platform's FileLookup: how a path field finds and filters files.
package com.intellij.openapi.fileChooser.ex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface FileLookup {
    interface Finder {
        @Nullable LookupFile find(@NotNull String path);

        @NotNull String normalize(@NotNull String path);

        @NotNull String getSeparator();
    }

    interface LookupFile {
        @NotNull String getName();

        @NotNull String getAbsolutePath();

        boolean isDirectory();

        boolean exists();

        @Nullable LookupFile getParent();

        @NotNull List<LookupFile> getChildren(@NotNull LookupFilter filter);
    }

    interface LookupFilter {
        boolean isAccepted(@NotNull LookupFile file);
    }
}
