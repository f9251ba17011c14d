// Stand-in for the Kotlin plug-in's KtCodeFragment: a piece of Kotlin code read in the context of an element.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class KtCodeFragment extends KtFile {
    private PsiElement context;

    protected KtCodeFragment(Project project, String name, PsiElement context, Object... parts) {
        super(project, name, parts);
        this.context = context;
    }

    @Override public PsiElement getContext() { return context; }

    public abstract KtElement getContentElement();
}
