// Stand-in for the Kotlin plug-in's KtNodeType: the kind of a Kotlin syntax tree node, with the PSI element that stands for it.
package org.jetbrains.kotlin;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import java.util.function.Function;
import org.jetbrains.kotlin.idea.KotlinLanguage;

public class KtNodeType extends IElementType implements ICompositeElementType {
    private final Function<ASTNode, ? extends PsiElement> psiFactory;

    public KtNodeType(String debugName, Function<ASTNode, ? extends PsiElement> psiFactory) {
        super(debugName, KotlinLanguage.INSTANCE);
        this.psiFactory = psiFactory;
    }

    public PsiElement createPsi(ASTNode node) { return psiFactory.apply(node); }

    @Override public ASTNode createCompositeNode() { return new Node(this); }

    /** A composite node whose PSI element is made by its type. */
    static final class Node extends CompositeElement {
        private volatile PsiElement psi;

        Node(KtNodeType type) { super(type); }

        @Override public PsiElement getPsi() {
            PsiElement result = psi;
            if (result == null) {
                synchronized (this) {
                    if (psi == null) psi = ((KtNodeType) getElementType()).createPsi(this);
                    result = psi;
                }
            }
            return result;
        }
    }
}
