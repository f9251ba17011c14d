// Stand-in for the IntelliJ Platform's RenameableFakePsiElement: a fake element under a parent, with a type name and icon for rename and find-usages.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

public abstract class RenameableFakePsiElement extends FakePsiElement {
    private final PsiElement parent;

    protected RenameableFakePsiElement(PsiElement parent) {
        this.parent = parent;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiFile getContainingFile() {
        return parent == null ? null : parent.getContainingFile();
    }

    public abstract String getTypeName();

    public abstract Icon getIcon();

    @Override
    public Icon getIcon(boolean unused) {
        return getIcon();
    }

    @Override
    public PsiElement setName(String name) {
        return this;
    }
}
