// Stand-in for the Kotlin plug-in's KtExpressionCodeFragment: one expression read in the context of an element.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class KtExpressionCodeFragment extends KtCodeFragment {
    public KtExpressionCodeFragment(Project project, String name, PsiElement context, Object... parts) { super(project, name, context, parts); }

    @Override public KtExpression getContentElement() { return findChildByClass(KtExpression.class); }
}
