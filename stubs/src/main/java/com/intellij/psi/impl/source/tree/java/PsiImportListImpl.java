// Stand-in for the IntelliJ Platform's PsiImportListImpl: the imports of a Java file.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiImportStatementBase;
import com.intellij.psi.PsiImportStaticStatement;
import com.intellij.psi.tree.IElementType;

public class PsiImportListImpl extends JavaCompositePsi implements PsiImportList {
    public PsiImportListImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiImportStatementBase[] getAllImportStatements() {
        return childArray(PsiImportStatementBase.class);
    }

    @Override
    public PsiImportStatement[] getImportStatements() {
        return childArray(PsiImportStatement.class);
    }

    @Override
    public PsiImportStaticStatement[] getImportStaticStatements() {
        return childArray(PsiImportStaticStatement.class);
    }

    /** An import goes on its own line after the others. */
    @Override
    public PsiElement add(PsiElement element) {
        if (!(element instanceof PsiImportStatementBase)) return super.add(element);
        boolean empty = getFirstChildNode() == null;
        if (!empty) addChild(ASTFactory.whitespace("\n"));
        PsiElement added = super.add(element);
        if (empty && getTreePrev() != null && !(getTreePrev() instanceof com.intellij.psi.PsiWhiteSpace)) {
            getTreeParent().addChild(ASTFactory.whitespace("\n\n"), this);
        }
        if (empty && getTreeNext() != null && !(getTreeNext() instanceof com.intellij.psi.PsiWhiteSpace)) {
            getTreeParent().addChild(ASTFactory.whitespace("\n\n"), getTreeNext());
        }
        return added;
    }
}
