// Stand-in for the IntelliJ Platform's Location: a PSI element that a run configuration is made from.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Location<E extends PsiElement> {
    public abstract @NotNull E getPsiElement();

    public abstract @NotNull Project getProject();

    public abstract @Nullable Module getModule();
}
