// Stand-in for the IntelliJ Platform's ModalTaskOwner: what a modal progress belongs to.
package com.intellij.platform.ide.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public final class ModalTaskOwner {
    private final Project project;
    private final Component component;

    private ModalTaskOwner(@Nullable Project project, @Nullable Component component) {
        this.project = project;
        this.component = component;
    }

    public static @NotNull ModalTaskOwner project(@NotNull Project project) {
        return new ModalTaskOwner(project, null);
    }

    public static @NotNull ModalTaskOwner component(@NotNull Component component) {
        return new ModalTaskOwner(null, component);
    }

    public static @NotNull ModalTaskOwner guess() {
        return new ModalTaskOwner(null, null);
    }

    public @Nullable Project getProject() {
        return project;
    }

    public @Nullable Component getComponent() {
        return component;
    }
}
