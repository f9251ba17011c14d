// Stand-in for the IntelliJ Platform's ProjectManagerListener.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public interface ProjectManagerListener {
    default void projectOpened(@NotNull Project project) {
    }

    default void projectClosed(@NotNull Project project) {
    }

    default void projectClosing(@NotNull Project project) {
    }

    default void projectClosingBeforeSave(@NotNull Project project) {
    }
}
