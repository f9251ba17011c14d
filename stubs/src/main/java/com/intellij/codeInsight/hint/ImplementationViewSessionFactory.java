// Stand-in for the IntelliJ Platform's ImplementationViewSessionFactory: builds a quick definition session for a context.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImplementationViewSessionFactory {
    ExtensionPointName<ImplementationViewSessionFactory> EP_NAME =
            ExtensionPointName.create("com.intellij.implementationViewSessionFactory");

    @Nullable ImplementationViewSession createSession(@NotNull DataContext dataContext, @NotNull Project project,
                                                      boolean isSearchDeep, boolean alwaysIncludeSelf);

    /** The session for the PSI element of the context (none without one). */
    ImplementationViewSessionFactory PSI = (dataContext, project, isSearchDeep, alwaysIncludeSelf) -> {
        PsiElement element = dataContext.getData(CommonDataKeys.PSI_ELEMENT);
        if (element == null || !element.isValid()) return null;
        return new ImplementationViewSession() {
            @Override
            public @NotNull Project getProject() {
                return project;
            }

            @Override
            public PsiElement getElement() {
                return element;
            }
        };
    };
}
