// Stand-in for the IntelliJ Platform's ProblemDescriptor: a problem found on a PSI element.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface ProblemDescriptor extends CommonProblemDescriptor {
    ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

    PsiElement getPsiElement();

    PsiElement getStartElement();

    PsiElement getEndElement();

    TextRange getTextRangeInElement();

    int getLineNumber();

    ProblemHighlightType getHighlightType();

    boolean isAfterEndOfLine();

    @Override
    LocalQuickFix[] getFixes();
}
