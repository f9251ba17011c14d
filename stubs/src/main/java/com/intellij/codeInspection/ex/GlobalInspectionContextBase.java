// Stand-in for the IntelliJ Platform's GlobalInspectionContextBase: clean-up after generated code.
package com.intellij.codeInspection.ex;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;

public class GlobalInspectionContextBase {
    /** Tidies generated elements: reformats them. */
    public static void cleanupElements(Project project, Runnable runnable, PsiElement... scope) {
        for (PsiElement element : scope) {
            // Only reformats here; the platform runs code-cleanup inspections instead.
            if (element != null && element.isValid()) CodeStyleManager.getInstance(project).reformat(element);
        }
        if (runnable != null) runnable.run();
    }
}
