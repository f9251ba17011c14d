// Stand-in for the IntelliJ Platform's DownloadableFileSetDescription: named, versioned files to download.
package com.intellij.util.download;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface DownloadableFileSetDescription {
    @NotNull String getName();

    @NotNull String getVersionString();

    @NotNull List<? extends DownloadableFileDescription> getFiles();
}
