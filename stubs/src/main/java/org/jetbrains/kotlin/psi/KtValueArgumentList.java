// Stand-in for the Kotlin plug-in's KtValueArgumentList: the parenthesised arguments of a call.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

public class KtValueArgumentList extends KtElementImpl {
    public KtValueArgumentList(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtValueArgument> getArguments() { return findChildrenByClass(KtValueArgument.class); }

    public PsiElement getLeftParenthesis() { return findLeaf("("); }

    /** Adds the argument before the closing parenthesis, with a comma after the last one. */
    public KtValueArgument addArgument(KtValueArgument argument) {
        List<KtValueArgument> arguments = getArguments();
        PsiElement anchor = arguments.isEmpty() ? getLeftParenthesis() : arguments.get(arguments.size() - 1);
        if (!arguments.isEmpty()) anchor = addAfter(KtElementImpl.leaf(", "), anchor);
        return anchor == null ? (KtValueArgument) add(argument) : (KtValueArgument) addAfter(argument, anchor);
    }

    /** Takes the argument out with the comma that joins it to its neighbour. */
    public void removeArgument(KtValueArgument argument) {
        PsiElement next = argument.getNextSibling();
        PsiElement prev = argument.getPrevSibling();
        if (KtElementImpl.tokenType(next) != null && next.getText().trim().equals(",")) next.delete();
        else if (KtElementImpl.tokenType(prev) != null && prev.getText().trim().equals(",")) prev.delete();
        argument.delete();
    }

    public void removeArgument(int index) { removeArgument(getArguments().get(index)); }
}
