// Stand-in for the IntelliJ Platform's TypeMigrationLabeler: the declared type of a type migration's root.
package com.intellij.refactoring.typeMigration;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiVariable;
import org.jetbrains.annotations.Nullable;

public final class TypeMigrationLabeler {
    private TypeMigrationLabeler() {
    }

    public static @Nullable PsiType getElementType(PsiElement element) {
        if (element instanceof PsiVariable) return ((PsiVariable) element).getType();
        if (element instanceof PsiMethod) return ((PsiMethod) element).getReturnType();
        if (element instanceof PsiTypeElement) return ((PsiTypeElement) element).getType();
        return null;
    }

    static @Nullable PsiTypeElement typeElementOf(PsiElement element) {
        if (element instanceof PsiVariable) return ((PsiVariable) element).getTypeElement();
        if (element instanceof PsiMethod) return ((PsiMethod) element).getReturnTypeElement();
        if (element instanceof PsiTypeElement) return (PsiTypeElement) element;
        return null;
    }
}
