// Stand-in for the IntelliJ Platform's EditorSettingsProvider: customises the editor of an EditorTextField once it exists.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import org.jetbrains.annotations.NotNull;

public interface EditorSettingsProvider {
    void customizeSettings(@NotNull EditorEx editor);
}
