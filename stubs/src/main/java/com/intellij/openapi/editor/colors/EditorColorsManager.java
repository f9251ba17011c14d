// Stand-in for the IntelliJ Platform's EditorColorsManager: the color schemes, by name.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.impl.EditorColorsManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorColorsManager {
    public static @NotNull EditorColorsManager getInstance() {
        return ApplicationManager.getApplication().getService(EditorColorsManagerImpl.class);
    }

    public abstract @NotNull EditorColorsScheme getGlobalScheme();

    public abstract void setGlobalScheme(@Nullable EditorColorsScheme scheme);

    public abstract EditorColorsScheme getScheme(@NotNull String schemeName);

    public abstract EditorColorsScheme @NotNull [] getAllSchemes();

    public abstract boolean isDarkEditor();
}
