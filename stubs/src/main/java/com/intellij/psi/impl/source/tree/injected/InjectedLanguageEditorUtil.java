// Stand-in for the IntelliJ Platform's InjectedLanguageEditorUtil: from an injected fragment's editor to its host's editor.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.editor.Editor;

public final class InjectedLanguageEditorUtil {
    private InjectedLanguageEditorUtil() {
    }

    public static Editor getTopLevelEditor(Editor editor) {
        while (editor instanceof EditorWindow) editor = ((EditorWindow) editor).getDelegate();
        return editor;
    }
}
