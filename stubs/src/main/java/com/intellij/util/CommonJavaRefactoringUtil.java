// Stand-in for the IntelliJ Platform's CommonJavaRefactoringUtil: unique variable names and placing new fields.
package com.intellij.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonJavaRefactoringUtil {
    private CommonJavaRefactoringUtil() {
    }

    /** The name, or the name with a number, that no field of the enclosing class already has. */
    public static String suggestUniqueVariableName(String baseName, @NotNull PsiElement place,
                                                            @Nullable PsiVariable variableToBeDeclared) {
        // This stub counts only fields of the enclosing class, while the platform also checks
        // locals and parameters visible at the place.
        PsiClass psiClass = place instanceof PsiClass ? (PsiClass) place : PsiTreeUtil.getParentOfType(place, PsiClass.class);
        if (psiClass == null) return baseName;
        String name = baseName;
        for (int i = 1; psiClass.findFieldByName(name, true) != null && psiClass.findFieldByName(name, true) != variableToBeDeclared; i++) {
            name = baseName + i;
        }
        return name;
    }

    /** Adds the field after the anchor member, before the anchor element, or as the class's first field. */
    public static @Nullable PsiField appendField(@NotNull PsiClass destClass, @NotNull PsiField psiField,
                                                 @Nullable PsiElement anchorElement, @Nullable PsiField anchorMember) {
        if (anchorMember != null) return (PsiField) destClass.addAfter(psiField, anchorMember);
        if (anchorElement != null) return (PsiField) destClass.addBefore(psiField, anchorElement);
        PsiField[] fields = destClass.getFields();
        if (fields.length > 0) return (PsiField) destClass.addAfter(psiField, fields[fields.length - 1]);
        return (PsiField) destClass.add(psiField);
    }
}
