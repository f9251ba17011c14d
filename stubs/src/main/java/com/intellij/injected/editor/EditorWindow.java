// Stand-in for the IntelliJ Platform's EditorWindow: an editor over an injected fragment, shown inside its host's editor.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Editor;

/**
 * Only getDelegate is declared; the platform's EditorWindow also maps offsets between the fragment
 * and its host.
 */
public interface EditorWindow extends Editor {
    Editor getDelegate();
}
