// Stand-in for the IntelliJ Platform's DownloadableFileSetDescriptionImpl.
package com.intellij.util.download.impl;

import com.intellij.util.download.DownloadableFileDescription;
import com.intellij.util.download.DownloadableFileSetDescription;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DownloadableFileSetDescriptionImpl<F extends DownloadableFileDescription> implements DownloadableFileSetDescription {
    private final String name;
    private final String version;
    private final List<F> files;

    public DownloadableFileSetDescriptionImpl(@NotNull String name, @NotNull String versionString, @NotNull List<F> files) {
        this.name = name;
        this.version = versionString;
        this.files = files;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull String getVersionString() {
        return version;
    }

    @Override
    public @NotNull List<F> getFiles() {
        return files;
    }
}
