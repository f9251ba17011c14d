// Stand-in for the IntelliJ Platform's MarkupEditorFilter: which editors show a highlighter.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface MarkupEditorFilter {
    MarkupEditorFilter EMPTY = editor -> true;

    boolean isAvailableIn(@NotNull Editor editor);
}
