// Stand-in for the IntelliJ Platform's PsiCodeBlockImpl: { statements }.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.PsiStatement;
import com.intellij.psi.tree.IElementType;

public class PsiCodeBlockImpl extends JavaCompositePsi implements PsiCodeBlock {
    public PsiCodeBlockImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiStatement[] getStatements() {
        return childArray(PsiStatement.class);
    }

    @Override
    public PsiJavaToken getLBrace() {
        return token("{");
    }

    @Override
    public PsiJavaToken getRBrace() {
        PsiJavaToken last = null;
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (c.getPsi() instanceof PsiJavaToken && c.getText().equals("}")) last = (PsiJavaToken) c.getPsi();
        }
        return last;
    }

    /** A statement goes before the closing brace, on its own line. */
    @Override
    public PsiElement add(PsiElement element) {
        PsiJavaToken rBrace = getRBrace();
        if (!(element instanceof PsiStatement) || rBrace == null) return super.add(element);
        PsiElement anchor = rBrace.getPrevSibling();
        while (anchor instanceof com.intellij.psi.PsiWhiteSpace) anchor = anchor.getPrevSibling();
        // The indent is fixed here as the block's own indent plus four spaces; the IntelliJ
        // Platform takes indentation from the code style through its formatter.
        String indent = JavaPsiImplUtil.lineBreakWithIndent(this).substring(1) + "    ";
        PsiElement added = addAfter(element, anchor);
        if (!(added.getPrevSibling() instanceof com.intellij.psi.PsiWhiteSpace)) addChild(com.intellij.lang.ASTFactory.whitespace("\n" + indent), added.getNode());
        ASTNode next = added.getNode().getTreeNext();
        if (next != null && next.getText().equals("}")) {
            addChild(com.intellij.lang.ASTFactory.whitespace(JavaPsiImplUtil.lineBreakWithIndent(this)), next);
        }
        return added;
    }

    /** A statement (or comment) put before another goes on a line of its own, with the other's indent. */
    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        if (!(element instanceof PsiStatement || element instanceof com.intellij.psi.PsiComment) || anchor == null || anchor.getParent() != this) {
            return super.addBefore(element, anchor);
        }
        if (anchor == getRBrace() && element instanceof PsiStatement) return add(element);
        String indent = com.intellij.psi.impl.source.tree.SharedImplUtil.lineIndent(anchor.getNode());
        PsiElement added = super.addBefore(element, anchor);
        if (!(anchor.getPrevSibling() instanceof com.intellij.psi.PsiWhiteSpace)) addChild(com.intellij.lang.ASTFactory.whitespace("\n" + indent), anchor.getNode());
        return added;
    }
}
