// Stand-in for the InspectionGadgets CallMatcher: matches method calls by class, name and parameter count.
package com.siyeh.ig.callMatcher;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.util.InheritanceUtil;

import java.util.Set;
import java.util.function.Predicate;

public final class CallMatcher implements Predicate<PsiMethodCallExpression> {
    private final String className;
    private final Set<String> names;
    private final boolean isStatic;
    private final int parameterCount;

    private CallMatcher(String className, Set<String> names, boolean isStatic, int parameterCount) {
        this.className = className;
        this.names = names;
        this.isStatic = isStatic;
        this.parameterCount = parameterCount;
    }

    public static CallMatcher staticCall(String className, String... methodNames) {
        return new CallMatcher(className, Set.of(methodNames), true, -1);
    }

    public static CallMatcher instanceCall(String className, String... methodNames) {
        return new CallMatcher(className, Set.of(methodNames), false, -1);
    }

    public CallMatcher parameterCount(int count) {
        return new CallMatcher(className, names, isStatic, count);
    }

    public boolean methodMatches(PsiMethod method) {
        if (method == null || !names.contains(method.getName())) return false;
        if (method.hasModifierProperty(PsiModifier.STATIC) != isStatic) return false;
        if (parameterCount >= 0 && method.getParameterList().getParametersCount() != parameterCount) return false;
        PsiClass owner = method.getContainingClass();
        return owner != null && InheritanceUtil.isInheritor(owner, className);
    }

    @Override
    public boolean test(PsiMethodCallExpression call) {
        if (call == null || !names.contains(call.getMethodExpression().getReferenceName())) return false;
        if (parameterCount >= 0 && call.getArgumentList().getExpressionCount() != parameterCount) return false;
        PsiMethod method = call.resolveMethod();
        // Here a call that does not resolve still counts as a match, while the InspectionGadgets
        // CallMatcher rejects any call it cannot resolve.
        return method == null || methodMatches(method);
    }
}
