// Stand-in for the Kotlin plug-in's KtCodeFragment: a piece of Kotlin code read in the context of an element.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;

public abstract class KtCodeFragment extends KtFile {
    private final PsiElement context;

    protected KtCodeFragment(FileViewProvider viewProvider, PsiElement context) {
        super(viewProvider, false);
        this.context = context;
    }

    @Override public PsiElement getContext() { return context; }

    public abstract KtElement getContentElement();
}
