// Stand-in for the IntelliJ Platform's FileDropHandler: files dropped on an editor are opened.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorDropHandler;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

public class FileDropHandler implements EditorDropHandler {
    private final Editor editor;

    public FileDropHandler(@Nullable Editor editor) {
        this.editor = editor;
    }

    @Override
    public boolean canHandleDrop(DataFlavor[] transferFlavors) {
        for (DataFlavor flavor : transferFlavors) {
            if (flavor.isFlavorJavaFileListType()) return true;
        }
        return false;
    }

    @Override
    public void handleDrop(Transferable t, @Nullable Project project, @Nullable EditorWindow editorWindow) {
        if (project == null && editor != null) project = editor.getProject();
        if (project == null) return;
        try {
            for (Object file : (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor)) {
                VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile((File) file);
                if (virtualFile != null) FileEditorManager.getInstance(project).openFile(virtualFile, true);
            }
        } catch (Exception e) {
            // nothing readable was dropped
        }
    }
}
