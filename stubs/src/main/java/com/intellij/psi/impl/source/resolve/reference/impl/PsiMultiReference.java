// Stand-in for the IntelliJ Platform's PsiMultiReference: several references at one place of an element, answered together.
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

public class PsiMultiReference implements PsiPolyVariantReference {
    private final PsiReference[] references;
    private final PsiElement element;

    public PsiMultiReference(PsiReference[] references, PsiElement element) {
        this.references = references;
        this.element = element;
    }

    public PsiReference[] getReferences() {
        return references.clone();
    }

    @Override
    public PsiElement getElement() {
        return element;
    }

    @Override
    public TextRange getRangeInElement() {
        return references.length == 0 ? TextRange.EMPTY_RANGE : references[0].getRangeInElement();
    }

    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<ResolveResult> results = new ArrayList<>();
        for (PsiReference reference : references) {
            if (reference instanceof PsiPolyVariantReference) {
                for (ResolveResult r : ((PsiPolyVariantReference) reference).multiResolve(incompleteCode)) results.add(r);
            } else {
                PsiElement resolved = reference.resolve();
                if (resolved != null) results.add(new PsiElementResolveResult(resolved));
            }
        }
        return results.toArray(ResolveResult.EMPTY_ARRAY);
    }

    @Override
    public PsiElement resolve() {
        // The first reference, in array order, that resolves gives the result. The platform's
        // PsiMultiReference first chooses one reference, preferring non-soft ones, and resolves
        // only that one.
        for (PsiReference reference : references) {
            PsiElement resolved = reference.resolve();
            if (resolved != null) return resolved;
        }
        return null;
    }

    @Override
    public String getCanonicalText() {
        return references.length == 0 ? "" : references[0].getCanonicalText();
    }

    @Override
    public PsiElement handleElementRename(String newElementName) {
        for (PsiReference reference : references) {
            if (reference.resolve() != null) return reference.handleElementRename(newElementName);
        }
        return element;
    }

    @Override
    public PsiElement bindToElement(PsiElement target) {
        for (PsiReference reference : references) {
            if (reference.isReferenceTo(target)) return reference.bindToElement(target);
        }
        return element;
    }

    @Override
    public boolean isReferenceTo(PsiElement target) {
        for (PsiReference reference : references) {
            if (reference.isReferenceTo(target)) return true;
        }
        return false;
    }

    @Override
    public boolean isSoft() {
        for (PsiReference reference : references) {
            if (!reference.isSoft()) return false;
        }
        return true;
    }
}
