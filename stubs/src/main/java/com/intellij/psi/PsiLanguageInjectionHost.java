// Stand-in for the IntelliJ Platform's PsiLanguageInjectionHost: an element (a string literal) whose text may hold another language.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
    boolean isValidHost();

    PsiLanguageInjectionHost updateText(String text);

    default LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
        return LiteralTextEscaper.createSimple(this);
    }
}
