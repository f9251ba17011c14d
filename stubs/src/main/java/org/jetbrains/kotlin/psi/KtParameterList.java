// Stand-in for the Kotlin plug-in's KtParameterList: the parenthesised parameters of a function or constructor.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

public class KtParameterList extends KtElementImpl {
    public KtParameterList(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtParameter> getParameters() { return findChildrenByClass(KtParameter.class); }

    public KtParameter addParameter(KtParameter parameter) {
        List<KtParameter> parameters = getParameters();
        PsiElement anchor = parameters.isEmpty() ? findLeaf("(") : addAfter(KtElementImpl.leaf(", "), parameters.get(parameters.size() - 1));
        return anchor == null ? (KtParameter) add(parameter) : (KtParameter) addAfter(parameter, anchor);
    }

    public KtParameter addParameterBefore(KtParameter parameter, KtParameter anchor) {
        if (anchor == null) return addParameter(parameter);
        KtParameter added = (KtParameter) addBefore(parameter, anchor);
        addAfter(KtElementImpl.leaf(", "), added);
        return added;
    }

    public KtParameter addParameterAfter(KtParameter parameter, KtParameter anchor) {
        if (anchor == null) return addParameter(parameter);
        PsiElement comma = addAfter(KtElementImpl.leaf(", "), anchor);
        return (KtParameter) addAfter(parameter, comma);
    }
}
