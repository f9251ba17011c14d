// Stand-in for the Kotlin plug-in's KtParameterList: the parenthesised parameters of a function or constructor.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

public class KtParameterList extends KtElementImpl {
    protected KtParameterList() {}

    public List<KtParameter> getParameters() { return findChildrenByClass(KtParameter.class); }

    public KtFunction getOwnerFunction() { return getParent() instanceof KtFunction f ? f : null; }

    public KtParameter addParameter(KtParameter parameter) {
        List<KtParameter> parameters = getParameters();
        PsiElement anchor = parameters.isEmpty() ? findLeaf("(") : addAfter(new KtLeaf(", "), parameters.get(parameters.size() - 1));
        return anchor == null ? (KtParameter) add(parameter) : (KtParameter) addAfter(parameter, anchor);
    }

    public KtParameter addParameterBefore(KtParameter parameter, KtParameter anchor) {
        if (anchor == null) return addParameter(parameter);
        KtParameter added = (KtParameter) addBefore(parameter, anchor);
        addAfter(new KtLeaf(", "), added);
        return added;
    }

    public KtParameter addParameterAfter(KtParameter parameter, KtParameter anchor) {
        if (anchor == null) return addParameter(parameter);
        PsiElement comma = addAfter(new KtLeaf(", "), anchor);
        return (KtParameter) addAfter(parameter, comma);
    }

    public void removeParameter(KtParameter parameter) {
        PsiElement next = parameter.getNextSibling();
        PsiElement prev = parameter.getPrevSibling();
        if (next instanceof KtLeaf l && l.getText().trim().equals(",")) next.delete();
        else if (prev instanceof KtLeaf l && l.getText().trim().equals(",")) prev.delete();
        parameter.delete();
    }
}
