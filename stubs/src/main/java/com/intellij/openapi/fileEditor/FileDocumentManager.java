// Stand-in for the IntelliJ Platform's FileDocumentManager: the documents over files' text, saved back to disk.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileDocumentManager {
    public static @NotNull FileDocumentManager getInstance() {
        return ApplicationManager.getApplication().getService(FileDocumentManagerImpl.class);
    }

    public abstract @Nullable Document getDocument(@NotNull VirtualFile file);

    public abstract @Nullable Document getCachedDocument(@NotNull VirtualFile file);

    public abstract @Nullable VirtualFile getFile(@NotNull Document document);

    public abstract void saveAllDocuments();

    public abstract void saveDocument(@NotNull Document document);

    public abstract void saveDocumentAsIs(@NotNull Document document);

    public abstract Document @NotNull [] getUnsavedDocuments();

    public abstract boolean isDocumentUnsaved(@NotNull Document document);

    public abstract boolean isFileModified(@NotNull VirtualFile file);

    public abstract void reloadFromDisk(@NotNull Document document);

    public abstract @NotNull String getLineSeparator(@Nullable VirtualFile file, @Nullable Document document);
}
