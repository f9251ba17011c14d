// Stand-in for the IntelliJ Platform's CodeInsightActionHandler: what a code insight action does in an editor.
package com.intellij.codeInsight;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface CodeInsightActionHandler extends FileModifier {
    void invoke(Project project, Editor editor, PsiFile file);
}
