// Part of the PSI stand-in: the common part of Java fields, parameters, record components and local variables.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.tree.IElementType;

public abstract class JavaVariableImpl extends JavaCompositePsi implements PsiVariable {
    protected JavaVariableImpl(IElementType type) {
        super(type);
    }

    @Override
    public String getName() {
        return identifierText();
    }

    @Override
    public PsiIdentifier getNameIdentifier() {
        return identifier();
    }

    @Override
    public PsiElement setName(String name) {
        renameIdentifier(name);
        return this;
    }

    @Override
    public PsiModifierList getModifierList() {
        return child(PsiModifierList.class);
    }

    @Override
    public PsiTypeElement getTypeElement() {
        return child(PsiTypeElement.class);
    }

    @Override
    public PsiType getType() {
        PsiTypeElement element = getTypeElement();
        // With no type element this stub returns null, whereas IntelliJ declares
        // PsiVariable.getType() as never returning null.
        if (element == null) return null;
        PsiType type = element.getType();
        int dims = 0;
        boolean afterName = false;
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (c.getPsi() instanceof PsiIdentifier) afterName = true;
            else if (afterName && c.getText().equals("[")) dims++;
            else if (afterName && c.getText().equals("=")) break;
        }
        for (int i = 0; i < dims; i++) type = type.createArrayType();
        return type;
    }

    @Override
    public PsiExpression getInitializer() {
        boolean afterEq = false;
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (c.getText().equals("=") && c.getElementType() == JavaTokenType.EQ) afterEq = true;
            else if (afterEq && c.getPsi() instanceof PsiExpression) return (PsiExpression) c.getPsi();
        }
        return null;
    }

    @Override
    public void setInitializer(PsiExpression initializer) {
        PsiExpression old = getInitializer();
        if (initializer == null) {
            if (old == null) return;
            ASTNode eq = old.getNode().getTreePrev();
            while (eq != null && eq.getElementType() != JavaTokenType.EQ) eq = eq.getTreePrev();
            ASTNode from = eq == null ? old.getNode() : eq;
            while (from.getTreePrev() != null && from.getTreePrev().getText().isBlank()) from = from.getTreePrev();
            removeRange(from, old.getNode().getTreeNext());
        } else if (old != null) {
            old.replace(initializer);
        } else {
            ASTNode anchor = identifier().getNode().getTreeNext();
            while (anchor != null && (anchor.getText().equals("[") || anchor.getText().equals("]"))) anchor = anchor.getTreeNext();
            addChild(ASTFactory.whitespace(" "), anchor);
            addChild(ASTFactory.leaf(JavaTokenType.EQ, "="), anchor);
            addChild(ASTFactory.whitespace(" "), anchor);
            addBefore(initializer, anchor == null ? null : anchor.getPsi());
        }
    }

    @Override
    public int getTextOffset() {
        PsiIdentifier id = getNameIdentifier();
        return id != null ? id.getTextRange().getStartOffset() : super.getTextOffset();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName().replace("Impl", "") + ":" + getName();
    }
}
