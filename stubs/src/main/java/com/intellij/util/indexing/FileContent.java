// Stand-in for the IntelliJ Platform's FileContent: a file given to an indexer.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface FileContent {
    @NotNull VirtualFile getFile();

    @NotNull String getFileName();

    @NotNull FileType getFileType();

    @NotNull Project getProject();

    byte @NotNull [] getContent();

    @NotNull CharSequence getContentAsText();

    @NotNull PsiFile getPsiFile();
}
