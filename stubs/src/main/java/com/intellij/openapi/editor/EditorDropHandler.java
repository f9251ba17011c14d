// Stand-in for the IntelliJ Platform's EditorDropHandler: what an editor does with a drag-and-drop.
package com.intellij.openapi.editor;

import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public interface EditorDropHandler {
    boolean canHandleDrop(DataFlavor[] transferFlavors);

    void handleDrop(Transferable t, @Nullable Project project, @Nullable EditorWindow editorWindow);
}
