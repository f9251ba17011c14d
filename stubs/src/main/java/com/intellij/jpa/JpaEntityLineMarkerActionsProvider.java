// Stand-in for the IntelliJ Platform's JpaEntityLineMarkerActionsProvider: adds actions to the JPA entity gutter marks.
package com.intellij.jpa;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.persistence.model.PersistentAttribute;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface JpaEntityLineMarkerActionsProvider {
    @NotNull Collection<AnAction> getAttributeActions(@NotNull SmartPsiElementPointer<PsiElement> pointer,
                                                      @NotNull SmartPsiElementPointer<PsiElement> secondPointer,
                                                      @Nullable PersistentAttribute attribute);

    @NotNull Collection<AnAction> getEntityActions(@NotNull SmartPsiElementPointer<PsiElement> classPointer);
}
