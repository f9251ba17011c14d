// Stand-in for the IntelliJ Platform's TextEditor: a file editor showing an Editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface TextEditor extends NavigatableFileEditor {
    @NotNull Editor getEditor();
}
