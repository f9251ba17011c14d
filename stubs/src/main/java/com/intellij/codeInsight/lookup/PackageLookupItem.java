// Stand-in for the IntelliJ Platform's PackageLookupItem: a lookup element for a Java package, by its short name.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPackage;

public class PackageLookupItem extends LookupElement {
    private final PsiPackage psiPackage;

    public PackageLookupItem(PsiPackage psiPackage) {
        this(psiPackage, null);
    }

    public PackageLookupItem(PsiPackage psiPackage, PsiElement context) {
        this.psiPackage = psiPackage;
    }

    @Override
    public PsiPackage getObject() {
        return psiPackage;
    }

    @Override
    public String getLookupString() {
        String name = psiPackage.getName();
        return name == null ? "" : name;
    }
}
