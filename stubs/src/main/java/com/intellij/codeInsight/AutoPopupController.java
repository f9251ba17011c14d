// Stand-in for the IntelliJ Platform's AutoPopupController: asks for completion to pop up (no popup in this host).
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.function.Predicate;

public class AutoPopupController {
    private final Project project;
    private int requests;

    public AutoPopupController(Project project) {
        this.project = project;
    }

    public static AutoPopupController getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, AutoPopupController.class, AutoPopupController::new);
    }

    public void autoPopupMemberLookup(Editor editor, Predicate<? super PsiFile> condition) {
        // Only counts the request; the platform's controller would schedule a completion popup.
        requests++;
    }

    public void scheduleAutoPopup(Editor editor) {
        requests++;
    }

    public int getRequestCount() {
        return requests;
    }
}
