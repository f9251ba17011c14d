// Stand-in for the Kotlin plug-in's KtBlockCodeFragment: a block of statements read in the context of an element.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;

public class KtBlockCodeFragment extends KtCodeFragment {
    public KtBlockCodeFragment(FileViewProvider viewProvider, PsiElement context) { super(viewProvider, context); }

    @Override public KtBlockExpression getContentElement() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) if (child instanceof KtBlockExpression b) return b;
        return null;
    }
}
