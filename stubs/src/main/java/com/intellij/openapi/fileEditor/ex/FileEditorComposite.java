// Stand-in for the IntelliJ Platform's FileEditorComposite: the editors a file was opened in.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface FileEditorComposite {
    @NotNull List<FileEditor> getAllEditors();

    boolean isPreview();
}
