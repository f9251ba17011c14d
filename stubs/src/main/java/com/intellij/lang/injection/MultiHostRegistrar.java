// Stand-in for the IntelliJ Platform's MultiHostRegistrar: where an injector declares injected language places.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

public interface MultiHostRegistrar {
    MultiHostRegistrar startInjecting(Language language);

    MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange rangeInsideHost);

    void doneInjecting();
}
