// Stand-in for the IntelliJ Platform's LocalSearchScope: a scope of particular elements (their files).
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Arrays;

public class LocalSearchScope extends SearchScope {
    public static final LocalSearchScope EMPTY = new LocalSearchScope(PsiElement.EMPTY_ARRAY);
    private final PsiElement[] scope;
    private final String displayName;

    public LocalSearchScope(PsiElement scope) {
        this(new PsiElement[]{scope});
    }

    public LocalSearchScope(PsiElement[] scope) {
        this(scope, null, false);
    }

    public LocalSearchScope(PsiElement[] scope, String displayName, boolean ignoreInjectedPsi) {
        this.scope = scope;
        // ignoreInjectedPsi is dropped; IntelliJ stores it and reports it from
        // isIgnoreInjectedPsi.
        this.displayName = displayName;
    }

    public PsiElement[] getScope() {
        return scope;
    }

    public boolean isInScope(PsiElement element) {
        for (PsiElement e : scope) {
            for (PsiElement p = element; p != null; p = p instanceof PsiFile ? null : p.getParent()) {
                if (p == e) return true;
            }
        }
        return false;
    }

    @Override
    public boolean contains(VirtualFile file) {
        for (PsiElement e : scope) {
            PsiFile psiFile = e.getContainingFile();
            if (psiFile != null && file.equals(psiFile.getVirtualFile())) return true;
        }
        return false;
    }

    @Override
    public String getDisplayName() {
        return displayName != null ? displayName : "Local scope " + Arrays.toString(scope);
    }

    @Override
    public SearchScope intersectWith(SearchScope other) {
        // With another LocalSearchScope this is returned unchanged; IntelliJ keeps only the
        // elements both scopes cover.
        return other instanceof LocalSearchScope ? this : GlobalSearchScope.filtered(null, getDisplayName(), f -> contains(f) && other.contains(f));
    }

    @Override
    public SearchScope union(SearchScope other) {
        return GlobalSearchScope.filtered(null, getDisplayName(), f -> contains(f) || other.contains(f));
    }
}
