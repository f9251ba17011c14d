// Stand-in for the InspectionGadgets VariableAccessUtils: whether code uses a variable.
package com.siyeh.ig.psiutils;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.util.PsiTreeUtil;

public final class VariableAccessUtils {
    private VariableAccessUtils() {
    }

    public static boolean variableIsUsed(PsiVariable variable, PsiElement context) {
        if (variable == null || context == null) return false;
        for (PsiReferenceExpression reference : PsiTreeUtil.findChildrenOfType(context, PsiReferenceExpression.class)) {
            if (variable.getName() != null && variable.getName().equals(reference.getReferenceName()) && reference.isReferenceTo(variable)) return true;
        }
        return false;
    }
}
