// Stand-in for the IntelliJ Platform's ImplementationViewSession: the element a quick definition popup shows.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImplementationViewSession extends Disposable {
    @NotNull Project getProject();

    @Nullable PsiElement getElement();

    /** The text the popup shows: the source of the element's navigation target. */
    default @Nullable String getText() {
        PsiElement element = getElement();
        return element == null ? null : element.getNavigationElement().getText();
    }

    @Override
    default void dispose() {
    }
}
