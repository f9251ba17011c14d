// Stand-in for the IntelliJ Platform's FileColorManager: named colours for files (no file colour rules are configured here).
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.util.Map;

public class FileColorManager {
    private static final Map<String, Color> NAMED = Map.of(
            "Blue", new Color(0xEAF6FF), "Green", new Color(0xEFFAE7), "Orange", new Color(0xF6E9DC),
            "Rose", new Color(0xF2DCDA), "Violet", new Color(0xE6E0F1), "Yellow", new Color(0xF4F1DA), "Gray", new Color(0xF5F5F5));
    private final Project myProject;

    public FileColorManager(@NotNull Project project) { myProject = project; }

    /**
     * A new manager on every call, unlike the IntelliJ Platform, which hands out the project's
     * single service.
     */
    public static @NotNull FileColorManager getInstance(@NotNull Project project) { return new FileColorManager(project); }

    public @Nullable Color getColor(@NotNull String name) { return NAMED.get(name); }

    public @Nullable Color getFileColor(@NotNull VirtualFile file) { return null; }

    public boolean isEnabled() { return false; }

    public @NotNull Project getProject() { return myProject; }
}
