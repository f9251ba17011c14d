// Stand-in for the YAML plug-in's YAMLValueImpl: a value node (scalar, mapping or sequence).
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLValue;

public abstract class YAMLValueImpl extends YAMLPsiElementImpl implements YAMLValue {
    protected YAMLValueImpl(ASTNode node) {
        super(node);
    }

    /** The tag leaf before the value, if it has one. */
    @Override
    public PsiElement getTag() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNode().getElementType() == YAMLTokenTypes.TAG) return child;
            if (!(child instanceof com.intellij.psi.PsiWhiteSpace)) return null;
        }
        return null;
    }
}
