// Stand-in for the IntelliJ Platform's LanguageInjectionContributor: says which language goes into an element.
package com.intellij.lang.injection.general;

import com.intellij.psi.PsiElement;

public interface LanguageInjectionContributor {
    Injection getInjection(PsiElement context);
}
