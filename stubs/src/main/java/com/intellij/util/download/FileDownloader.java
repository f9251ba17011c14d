// Stand-in for the IntelliJ Platform's FileDownloader: downloads a set of files into a folder.
package com.intellij.util.download;

import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface FileDownloader {
    @NotNull List<Pair<File, DownloadableFileDescription>> download(@NotNull File targetDir) throws IOException;
}
