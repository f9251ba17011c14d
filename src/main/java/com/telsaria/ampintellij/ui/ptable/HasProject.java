package com.telsaria.ampintellij.ui.ptable;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the project an object belongs to, which may be null.
 */
public interface HasProject {
    @Nullable
    Project getProject();
}
