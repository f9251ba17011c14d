// Stand-in for the IntelliJ Platform's RenameUtil: renames an element and the given usages.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;

public final class RenameUtil {
    private RenameUtil() {
    }

    public static void doRename(PsiElement element, String newName, UsageInfo[] usages, Project project,
                                RefactoringElementListener listener) {
        RenamePsiElementProcessor.forElement(element).renameElement(element, newName, usages, listener);
    }
}
