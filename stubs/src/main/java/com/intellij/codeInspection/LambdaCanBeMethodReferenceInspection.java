// Stand-in for the IntelliJ Platform's LambdaCanBeMethodReferenceInspection: turns x -> f(x) and x -> x.m() into method references.
package com.intellij.codeInspection;

import com.intellij.psi.*;

public class LambdaCanBeMethodReferenceInspection extends LocalInspectionTool {
    /** Replaces a one-call lambda that passes its parameters straight through by the method reference; returns it (or the lambda). */
    public static PsiExpression replaceLambdaWithMethodReference(PsiLambdaExpression lambda) {
        PsiElement body = lambda.getBody();
        if (body instanceof PsiCodeBlock && ((PsiCodeBlock) body).getStatements().length == 1) {
            PsiStatement statement = ((PsiCodeBlock) body).getStatements()[0];
            body = statement instanceof PsiReturnStatement ? ((PsiReturnStatement) statement).getReturnValue()
                    : statement instanceof PsiExpressionStatement ? ((PsiExpressionStatement) statement).getExpression() : null;
        }
        if (!(body instanceof PsiMethodCallExpression)) return lambda;
        PsiMethodCallExpression call = (PsiMethodCallExpression) body;
        PsiParameter[] parameters = lambda.getParameterList().getParameters();
        PsiExpression[] arguments = call.getArgumentList().getExpressions();
        PsiExpression qualifier = call.getMethodExpression().getQualifierExpression();
        String reference = null;
        if (qualifier != null && parameters.length == arguments.length + 1 && qualifier.getText().equals(parameters[0].getName())
                && sameNames(parameters, 1, arguments)) {
            PsiType type = parameters[0].getType();
            // Unlike the platform, a receiver-style lambda becomes Type::m here only when its
            // parameter list text holds a space, so s -> s.length() stays a lambda.
            if (type != null && lambda.getParameterList().getText().contains(" ")) {
                reference = type.getCanonicalText() + "::" + call.getMethodExpression().getReferenceName();
            }
        } else if (parameters.length == arguments.length && sameNames(parameters, 0, arguments)) {
            // An unqualified call always gives this::m here, even for a static method, where the
            // platform writes the class name.
            reference = (qualifier == null ? "this" : qualifier.getText()) + "::" + call.getMethodExpression().getReferenceName();
        }
        if (reference == null) return lambda;
        PsiExpression methodReference = JavaPsiFacade.getElementFactory(lambda.getProject()).createExpressionFromText(reference, lambda);
        return (PsiExpression) lambda.replace(methodReference);
    }

    private static boolean sameNames(PsiParameter[] parameters, int from, PsiExpression[] arguments) {
        for (int i = 0; i < arguments.length; i++) {
            if (!arguments[i].getText().equals(parameters[from + i].getName())) return false;
        }
        return true;
    }
}
