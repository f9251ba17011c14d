// Stand-in for the IntelliJ Platform's IntentionAction: an Alt+Enter action available in an editor.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction extends FileModifier {
    IntentionAction[] EMPTY_ARRAY = new IntentionAction[0];

    String getText();

    String getFamilyName();

    boolean isAvailable(Project project, Editor editor, PsiFile file);

    void invoke(Project project, Editor editor, PsiFile file);

    default IntentionPreviewInfo generatePreview(Project project, Editor editor, PsiFile file) {
        // Always EMPTY here; the IntelliJ Platform runs the action on a file copy and shows a
        // diff.
        return IntentionPreviewInfo.EMPTY;
    }
}
