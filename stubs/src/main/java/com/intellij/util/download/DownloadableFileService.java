// Stand-in for the IntelliJ Platform's DownloadableFileService. The stand-in host has no network: a download fails
// as with no connection (files on this machine, "file:" or loopback URLs, are copied).
package com.intellij.util.download;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.intellij.util.io.HttpRequests;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadableFileService {
    public static @NotNull DownloadableFileService getInstance() {
        return ApplicationManager.getApplication().getService(DownloadableFileService.class);
    }

    public @NotNull DownloadableFileDescription createFileDescription(@NotNull String downloadUrl, @NotNull String fileName) {
        return new DownloadableFileDescription() {
            @Override
            public @NotNull String getDownloadUrl() {
                return downloadUrl;
            }

            @Override
            public @NotNull String getDefaultFileName() {
                return fileName;
            }
        };
    }

    public @NotNull FileDownloader createDownloader(@NotNull DownloadableFileSetDescription description) {
        return targetDir -> {
            List<Pair<File, DownloadableFileDescription>> result = new ArrayList<>();
            for (DownloadableFileDescription file : description.getFiles()) {
                File target = new File(targetDir, file.getDefaultFileName());
                HttpRequests.request(file.getDownloadUrl()).saveToFile(target, null);
                result.add(Pair.create(target, file));
            }
            return result;
        };
    }
}
