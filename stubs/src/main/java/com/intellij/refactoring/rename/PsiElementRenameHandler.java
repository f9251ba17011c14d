// Stand-in for the IntelliJ Platform's PsiElementRenameHandler: shows the rename dialog of an element.
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PsiElementRenameHandler {
    public static void invoke(PsiElement element, Project project, PsiElement nameSuggestionContext, Editor editor) {
        RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(element);
        PsiElement substituted = processor.substituteElementToRename(element, editor);
        if (substituted == null) return;
        processor.createDialog(project, substituted, nameSuggestionContext, editor).show();
    }
}
