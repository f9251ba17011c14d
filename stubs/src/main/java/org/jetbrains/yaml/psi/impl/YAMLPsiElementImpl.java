// Stand-in for the YAML plug-in's YAMLPsiElementImpl: a YAML element over its syntax tree node.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLPsiElement;

public class YAMLPsiElementImpl extends ASTWrapperPsiElement implements YAMLPsiElement {
    public YAMLPsiElementImpl(ASTNode node) {
        super(node);
    }

    /** The column at which this element starts on its line. */
    int column() {
        int offset = getTextRange().getStartOffset();
        String text = getContainingFile().getText();
        return offset - (text.lastIndexOf('\n', offset - 1) + 1);
    }
}
