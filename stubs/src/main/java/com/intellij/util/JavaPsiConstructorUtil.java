// Stand-in for the IntelliJ Platform's JavaPsiConstructorUtil.
package com.intellij.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethodCallExpression;
import org.jetbrains.annotations.Nullable;

public final class JavaPsiConstructorUtil {
    private JavaPsiConstructorUtil() {
    }

    /** Whether the element is a call of super(...). */
    public static boolean isSuperConstructorCall(@Nullable PsiElement call) {
        if (!(call instanceof PsiMethodCallExpression)) return false;
        return "super".equals(((PsiMethodCallExpression) call).getMethodExpression().getReferenceName());
    }
}
