// Stand-in for the IntelliJ Platform's PsiUtilBase: the PSI file shown in an editor.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class PsiUtilBase extends PsiUtilCore {
    public static PsiFile getPsiFileInEditor(Editor editor, Project project) {
        return PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    }
}
