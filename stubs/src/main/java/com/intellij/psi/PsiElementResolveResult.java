// Stand-in for the IntelliJ Platform's PsiElementResolveResult.
package com.intellij.psi;

import java.util.Collection;

public class PsiElementResolveResult implements ResolveResult {
    private final PsiElement element;
    private final boolean validResult;

    public PsiElementResolveResult(PsiElement element) {
        this(element, true);
    }

    public PsiElementResolveResult(PsiElement element, boolean validResult) {
        this.element = element;
        this.validResult = validResult;
    }

    @Override
    public PsiElement getElement() {
        return element;
    }

    @Override
    public boolean isValidResult() {
        return validResult;
    }

    public static ResolveResult[] createResults(Collection<? extends PsiElement> elements) {
        return elements.stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
    }

    public static ResolveResult[] createResults(PsiElement... elements) {
        return createResults(java.util.List.of(elements));
    }
}
