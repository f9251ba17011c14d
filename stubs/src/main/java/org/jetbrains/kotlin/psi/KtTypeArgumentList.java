// Stand-in for the Kotlin plug-in's KtTypeArgumentList: the angle-bracketed type arguments of a type or call.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

public class KtTypeArgumentList extends KtElementImpl {
    public KtTypeArgumentList(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtTypeProjection> getArguments() { return findChildrenByClass(KtTypeProjection.class); }

    public KtTypeProjection addArgument(KtTypeProjection argument) {
        List<KtTypeProjection> arguments = getArguments();
        PsiElement anchor = arguments.isEmpty() ? findLeaf("<") : addAfter(KtElementImpl.leaf(", "), arguments.get(arguments.size() - 1));
        return (KtTypeProjection) addAfter(argument, anchor);
    }
}
