// Stand-in for the IntelliJ Platform's ASTWrapperPsiElement: the plain PSI element over one syntax tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;

public class ASTWrapperPsiElement extends ASTDelegatePsiElement {
    private final ASTNode node;

    public ASTWrapperPsiElement(ASTNode node) {
        this.node = node;
    }

    @Override
    public ASTNode getNode() {
        return node;
    }
}
