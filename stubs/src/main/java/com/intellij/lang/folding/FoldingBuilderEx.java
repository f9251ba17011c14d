// Stand-in for the IntelliJ Platform's FoldingBuilderEx: the foldable regions of a file.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public abstract class FoldingBuilderEx {
    public abstract FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick);

    public abstract String getPlaceholderText(ASTNode node);

    public String getPlaceholderText(ASTNode node, TextRange range) {
        return getPlaceholderText(node);
    }

    public abstract boolean isCollapsedByDefault(ASTNode node);
}
