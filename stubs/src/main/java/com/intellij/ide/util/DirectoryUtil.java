// Stand-in for the IntelliJ Platform's DirectoryUtil: makes the folders of a path on disk.
package com.intellij.ide.util;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Creates the folders on disk through NIO, where the platform creates them as PSI subdirectories.
 */
public final class DirectoryUtil {
    private DirectoryUtil() {
    }

    public static PsiDirectory mkdirs(@NotNull PsiManager manager, @NotNull String path) {
        Path folder = Path.of(path.replace('\\', '/'));
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder);
        return file == null ? null : manager.findDirectory(file);
    }
}
