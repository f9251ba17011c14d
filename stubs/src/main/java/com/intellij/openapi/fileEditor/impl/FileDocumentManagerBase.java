// Stand-in for the IntelliJ Platform's FileDocumentManagerBase.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class FileDocumentManagerBase extends FileDocumentManager {
    public static void registerDocument(@NotNull Document document, @NotNull VirtualFile virtualFile) {
        ((FileDocumentManagerImpl) getInstance()).register(document, virtualFile);
    }
}
