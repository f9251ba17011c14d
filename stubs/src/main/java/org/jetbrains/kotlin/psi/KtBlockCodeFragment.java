// Stand-in for the Kotlin plug-in's KtBlockCodeFragment: a block of statements read in the context of an element.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class KtBlockCodeFragment extends KtCodeFragment {
    public KtBlockCodeFragment(Project project, String name, PsiElement context, Object... parts) { super(project, name, context, parts); }

    @Override public KtBlockExpression getContentElement() { return findChildByClass(KtBlockExpression.class); }
}
