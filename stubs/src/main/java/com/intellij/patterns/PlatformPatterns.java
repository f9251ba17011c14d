// Stand-in for the IntelliJ Platform's PlatformPatterns: patterns on PSI elements and files.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

public class PlatformPatterns extends StandardPatterns {
    public static PsiElementPattern.Capture<PsiElement> psiElement() {
        return new PsiElementPattern.Capture<>(PsiElement.class);
    }

    public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
        return new PsiElementPattern.Capture<>(aClass);
    }

    public static PsiElementPattern.Capture<PsiElement> psiElement(IElementType type) {
        return psiElement().withElementType(type);
    }

    /** An element of any of the given classes. */
    @SafeVarargs
    public static PsiElementPattern.Capture<PsiElement> psiElement(Class<? extends PsiElement>... classAlternatives) {
        return psiElement().with(new PatternCondition<PsiElement>("psiElementOf") {
            @Override
            public boolean accepts(PsiElement element, ProcessingContext context) {
                for (Class<? extends PsiElement> aClass : classAlternatives) {
                    if (aClass.isInstance(element)) return true;
                }
                return false;
            }
        });
    }

    public static PsiElementPattern.Capture<PsiFile> psiFile() {
        return new PsiElementPattern.Capture<>(PsiFile.class);
    }

    public static <T extends PsiFile> PsiElementPattern.Capture<T> psiFile(Class<T> fileClass) {
        return new PsiElementPattern.Capture<>(fileClass);
    }
}
