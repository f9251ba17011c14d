// Stand-in for the IntelliJ Platform's FakePsiElement: a PSI element with no text of its own that stands under a real parent.
package com.intellij.psi.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import javax.swing.Icon;

public abstract class FakePsiElement extends PsiElementBase implements PsiNamedElement, ItemPresentation {
    @Override
    public abstract PsiElement getParent();

    @Override
    public ItemPresentation getPresentation() {
        return this;
    }

    @Override
    public String getPresentableText() {
        return getName();
    }

    @Override
    public String getLocationString() {
        return null;
    }

    @Override
    public Icon getIcon(boolean unused) {
        return null;
    }

    @Override
    public PsiElement setName(String name) {
        // Throws here, while the platform's FakePsiElement returns null and renames nothing.
        throw new UnsupportedOperationException("Cannot rename " + this);
    }

    @Override
    public boolean isPhysical() {
        return false;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public int getTextOffset() {
        // The platform class always returns 0.
        PsiElement parent = getParent();
        return parent == null ? 0 : parent.getTextOffset();
    }
}
