// Stand-in for the Kotlin plug-in's KtExpressionCodeFragment: one expression read in the context of an element.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;

public class KtExpressionCodeFragment extends KtCodeFragment {
    public KtExpressionCodeFragment(FileViewProvider viewProvider, PsiElement context) { super(viewProvider, context); }

    @Override public KtExpression getContentElement() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) if (child instanceof KtExpression e) return e;
        return null;
    }
}
