// Stand-in for the IntelliJ Platform's CodeStyle: a project's code style settings, and work done under others.
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeStyle {
    private CodeStyle() {
    }

    public static @NotNull CodeStyleSettings getSettings(@Nullable Project project) {
        return (project == null ? CodeStyleSettingsManager.getInstance() : CodeStyleSettingsManager.getInstance(project)).getCurrentSettings();
    }

    public static @NotNull CodeStyleSettings getDefaultSettings() {
        return CodeStyleSettingsManager.getInstance().getCurrentSettings();
    }

    public static void doWithTemporarySettings(@NotNull Project project, @NotNull CodeStyleSettings tempSettings, @NotNull Runnable runnable) {
        CodeStyleSettingsManager manager = CodeStyleSettingsManager.getInstance(project);
        manager.setTemporarySettings(tempSettings);
        try {
            runnable.run();
        } finally {
            manager.dropTemporarySettings();
        }
    }
}
