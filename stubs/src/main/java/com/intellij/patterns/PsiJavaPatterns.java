// Stand-in for the IntelliJ Platform's PsiJavaPatterns: patterns on Java PSI (methods, statements, element types).
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpressionStatement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

public class PsiJavaPatterns extends StandardPatterns {
    public static PsiElementPattern.Capture<PsiElement> psiElement() {
        // Gives the platform's plain PsiElementPattern, while the platform's PsiJavaPatterns gives
        // a PsiJavaElementPattern, so Java-only conditions such as methodCallParameter cannot be
        // chained on this result or on the other psiElement overloads here.
        return PlatformPatterns.psiElement();
    }

    public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
        return PlatformPatterns.psiElement(aClass);
    }

    public static PsiElementPattern.Capture<PsiElement> psiElement(IElementType type) {
        return PlatformPatterns.psiElement(type);
    }

    @SafeVarargs
    public static PsiElementPattern.Capture<PsiElement> psiElement(Class<? extends PsiElement>... classAlternatives) {
        return PlatformPatterns.psiElement(classAlternatives);
    }

    public static PsiElementPattern.Capture<PsiExpressionStatement> psiExpressionStatement() {
        return PlatformPatterns.psiElement(PsiExpressionStatement.class);
    }

    public static ObjectPattern.Capture<IElementType> elementType() {
        return new ObjectPattern.Capture<>(IElementType.class);
    }

    public static PsiMethodPattern psiMethod() {
        return new PsiMethodPattern();
    }

    /** Conditions on a Java method. */
    public static class PsiMethodPattern extends PsiElementPattern<PsiMethod, PsiMethodPattern> {
        PsiMethodPattern() {
            super(PsiMethod.class);
        }

        public PsiMethodPattern constructor(boolean isConstructor) {
            return with(new PatternCondition<>("constructor") {
                @Override
                public boolean accepts(PsiMethod method, ProcessingContext context) {
                    return method.isConstructor() == isConstructor;
                }
            });
        }

        public PsiMethodPattern withoutModifiers(String... modifiers) {
            return with(new PatternCondition<>("withoutModifiers") {
                @Override
                public boolean accepts(PsiMethod method, ProcessingContext context) {
                    for (String modifier : modifiers) {
                        if (method.hasModifierProperty(modifier)) return false;
                    }
                    return true;
                }
            });
        }

        public PsiMethodPattern withName(String name) {
            return with(new PatternCondition<>("withName") {
                @Override
                public boolean accepts(PsiMethod method, ProcessingContext context) {
                    return name.equals(method.getName());
                }
            });
        }

    }
}
