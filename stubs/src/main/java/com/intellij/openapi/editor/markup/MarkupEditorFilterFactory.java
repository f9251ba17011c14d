// Stand-in for the IntelliJ Platform's MarkupEditorFilterFactory.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.EditorKind;
import org.jetbrains.annotations.NotNull;

public final class MarkupEditorFilterFactory {
    private MarkupEditorFilterFactory() {
    }

    public static @NotNull MarkupEditorFilter createIsNotDiffFilter() {
        return editor -> editor.getEditorKind() != EditorKind.DIFF;
    }

    public static @NotNull MarkupEditorFilter createIsDiffFilter() {
        return editor -> editor.getEditorKind() == EditorKind.DIFF;
    }
}
