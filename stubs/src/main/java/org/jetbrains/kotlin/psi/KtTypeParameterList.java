// Stand-in for the Kotlin plug-in's KtTypeParameterList: the declared type parameters of a class or function.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

public class KtTypeParameterList extends KtElementImpl {
    public KtTypeParameterList(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtTypeParameter> getParameters() { return findChildrenByClass(KtTypeParameter.class); }

    public KtTypeParameter addParameter(KtTypeParameter parameter) {
        List<KtTypeParameter> parameters = getParameters();
        PsiElement anchor = parameters.isEmpty() ? findLeaf("<") : addAfter(KtElementImpl.leaf(", "), parameters.get(parameters.size() - 1));
        return (KtTypeParameter) addAfter(parameter, anchor);
    }
}
