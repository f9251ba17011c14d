// Stand-in for the IntelliJ Platform's PsiClassInitializerImpl: a (static) initializer block.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassInitializer;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.tree.IElementType;

public class PsiClassInitializerImpl extends JavaCompositePsi implements PsiClassInitializer {
    public PsiClassInitializerImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiCodeBlock getBody() {
        return child(PsiCodeBlock.class);
    }

    @Override
    public PsiClass getContainingClass() {
        return getParent() instanceof PsiClass ? (PsiClass) getParent() : null;
    }

    @Override
    public PsiModifierList getModifierList() {
        return child(PsiModifierList.class);
    }

    @Override
    public String getName() {
        return null;
    }
}
