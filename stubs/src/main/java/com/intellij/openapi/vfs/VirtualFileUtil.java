// Stand-in for the IntelliJ Platform's VirtualFileUtil: finding and making files below a folder.
package com.intellij.openapi.vfs;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public final class VirtualFileUtil {
    private VirtualFileUtil() {
    }

    public static boolean isFile(@NotNull VirtualFile file) {
        return file.isValid() && !file.isDirectory();
    }

    public static @Nullable VirtualFile findFileOrDirectory(@NotNull VirtualFile base, @NotNull String relativePath) {
        return base.findFileByRelativePath(relativePath);
    }

    public static @Nullable VirtualFile findFile(@NotNull VirtualFile base, @NotNull String relativePath) {
        VirtualFile file = findFileOrDirectory(base, relativePath);
        return file != null && isFile(file) ? file : null;
    }

    public static @Nullable VirtualFile findDirectory(@NotNull VirtualFile base, @NotNull String relativePath) {
        VirtualFile file = findFileOrDirectory(base, relativePath);
        return file != null && file.isDirectory() ? file : null;
    }

    public static @NotNull VirtualFile findOrCreateDirectory(@NotNull VirtualFile base, @NotNull String relativePath) throws IOException {
        VirtualFile current = base;
        for (String name : relativePath.split("/")) {
            if (name.isEmpty() || name.equals(".")) continue;
            if (name.equals("..")) {
                current = current.getParent();
                if (current == null) throw new IOException("No parent of " + base + " for " + relativePath);
                continue;
            }
            VirtualFile child = current.findChild(name);
            current = child != null ? child : current.createChildDirectory(null, name);
            if (!current.isDirectory()) throw new IOException("Expected a directory: " + current);
        }
        return current;
    }

    public static @NotNull VirtualFile findOrCreateFile(@NotNull VirtualFile base, @NotNull String relativePath) throws IOException {
        int slash = relativePath.lastIndexOf('/');
        VirtualFile parent = slash < 0 ? base : findOrCreateDirectory(base, relativePath.substring(0, slash));
        String name = relativePath.substring(slash + 1);
        VirtualFile child = parent.findChild(name);
        VirtualFile file = child != null ? child : parent.createChildData(null, name);
        if (file.isDirectory()) throw new IOException("Expected a file: " + file);
        return file;
    }

    public static @Nullable PsiFile findPsiFile(@NotNull VirtualFile file, @NotNull Project project) {
        return PsiManager.getInstance(project).findFile(file);
    }

    public static @Nullable Document findDocument(@NotNull VirtualFile file) {
        return FileDocumentManager.getInstance().getDocument(file);
    }
}
