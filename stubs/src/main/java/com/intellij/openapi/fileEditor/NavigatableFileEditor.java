// Stand-in for the IntelliJ Platform's NavigatableFileEditor: a file editor that can go to a place.
package com.intellij.openapi.fileEditor;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public interface NavigatableFileEditor extends FileEditor {
    boolean canNavigateTo(@NotNull Navigatable navigatable);

    void navigateTo(@NotNull Navigatable navigatable);
}
