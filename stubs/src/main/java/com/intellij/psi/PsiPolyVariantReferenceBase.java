// Stand-in for the IntelliJ Platform's PsiPolyVariantReferenceBase.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiPolyVariantReferenceBase<T extends PsiElement> extends PsiReferenceBase.Poly<T> {
    public PsiPolyVariantReferenceBase(T element) {
        super(element);
    }

    public PsiPolyVariantReferenceBase(T element, boolean soft) {
        super(element, soft);
    }

    public PsiPolyVariantReferenceBase(T element, TextRange range) {
        super(element, range, false);
    }

    public PsiPolyVariantReferenceBase(T element, TextRange range, boolean soft) {
        super(element, range, soft);
    }
}
