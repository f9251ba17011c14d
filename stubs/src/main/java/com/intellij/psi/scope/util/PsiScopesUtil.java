// Stand-in for the IntelliJ Platform's PsiScopesUtil: walks from a place up through its scopes and reports the Java declarations visible there.
package com.intellij.psi.scope.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiDeclarationStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLambdaExpression;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiStatement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

public final class PsiScopesUtil {
    private PsiScopesUtil() {
    }

    /** Local variables declared before the place, parameters of enclosing methods and lambdas, fields of enclosing classes. */
    public static boolean treeWalkUp(PsiScopeProcessor processor, PsiElement entrance, PsiElement maxScope) {
        ResolveState state = ResolveState.initial();
        PsiElement child = entrance;
        PsiElement scope = entrance.getParent();
        // Stops below the file and reports no methods, classes or type parameters; IntelliJ calls
        // processDeclarations at every scope up to the file, imports included.
        while (scope != null && !(scope instanceof PsiFile)) {
            if (scope instanceof PsiCodeBlock) {
                for (PsiStatement statement : ((PsiCodeBlock) scope).getStatements()) {
                    if (statement == child || statement.getTextRange().getStartOffset() >= child.getTextRange().getStartOffset()) break;
                    if (statement instanceof PsiDeclarationStatement) {
                        for (PsiElement declared : ((PsiDeclarationStatement) statement).getDeclaredElements()) {
                            if (!processor.execute(declared, state)) return false;
                        }
                    }
                }
            } else if (scope instanceof PsiMethod) {
                for (PsiParameter parameter : ((PsiMethod) scope).getParameterList().getParameters()) {
                    if (!processor.execute(parameter, state)) return false;
                }
            } else if (scope instanceof PsiLambdaExpression) {
                for (PsiParameter parameter : ((PsiLambdaExpression) scope).getParameterList().getParameters()) {
                    if (!processor.execute(parameter, state)) return false;
                }
            } else if (scope instanceof PsiClass) {
                for (PsiField field : ((PsiClass) scope).getAllFields()) {
                    if (!processor.execute(field, state)) return false;
                }
            }
            if (scope == maxScope) break;
            child = scope;
            scope = scope.getParent();
        }
        return true;
    }
}
