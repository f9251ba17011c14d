// Stand-in for the IntelliJ Platform's MultiHostInjector: injects a language into host elements.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface MultiHostInjector {
    void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context);

    List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
