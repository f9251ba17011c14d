// Stand-in for the IntelliJ Platform's PsiLocation: a location over a PSI element.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiLocation<E extends PsiElement> extends Location<E> {
    private final E element;

    public PsiLocation(@NotNull E element) {
        this.element = element;
    }

    @Override
    public @NotNull E getPsiElement() {
        return element;
    }

    @Override
    public @NotNull Project getProject() {
        return element.getProject();
    }

    @Override
    public @Nullable Module getModule() {
        return ModuleUtilCore.findModuleForPsiElement(element);
    }
}
