// Stand-in for the IntelliJ Platform's PostfixTemplateExpressionSelector: the expressions a postfix template applies to.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface PostfixTemplateExpressionSelector {
    boolean hasExpression(PsiElement context, Document copyDocument, int newOffset);

    List<PsiElement> getExpressions(PsiElement context, Document document, int offset);
}
