// Stand-in for the IntelliJ Platform's PsiInvalidElementAccessException.
package com.intellij.psi;

public class PsiInvalidElementAccessException extends RuntimeException {
    public PsiInvalidElementAccessException(PsiElement element) {
        super("Element is not valid: " + element);
    }

    public PsiInvalidElementAccessException(PsiElement element, String message) {
        super(message);
    }
}
