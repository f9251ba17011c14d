// Stand-in for the IntelliJ Platform's PlatformPatterns: patterns on PSI elements and files.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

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

    public static PsiElementPattern.Capture<PsiFile> psiFile() {
        return new PsiElementPattern.Capture<>(PsiFile.class);
    }

    public static <T extends PsiFile> PsiElementPattern.Capture<T> psiFile(Class<T> fileClass) {
        return new PsiElementPattern.Capture<>(fileClass);
    }
}
