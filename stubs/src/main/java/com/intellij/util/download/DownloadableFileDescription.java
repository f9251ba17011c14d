// Stand-in for the IntelliJ Platform's DownloadableFileDescription: a file to download and its name.
package com.intellij.util.download;

import org.jetbrains.annotations.NotNull;

public interface DownloadableFileDescription {
    @NotNull String getDownloadUrl();

    @NotNull String getDefaultFileName();
}
