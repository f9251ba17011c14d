// Stand-in for the IntelliJ Platform's ExpressionContext: where a template expression is evaluated.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface ExpressionContext {
    Project getProject();

    Editor getEditor();

    int getStartOffset();

    int getTemplateStartOffset();

    PsiElement getPsiElementAtStartOffset();

    default int getTemplateEndOffset() {
        return getStartOffset();
    }

    /** The value a variable of the running template has so far, or null. */
    default TextResult getVariableValue(String variableName) {
        return null;
    }
}
