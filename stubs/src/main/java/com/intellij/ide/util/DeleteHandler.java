// Stand-in for the IntelliJ Platform's DeleteHandler: deletes PSI elements (files, folders, declarations).
package com.intellij.ide.util;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class DeleteHandler {
    private DeleteHandler() {
    }

    public static boolean shouldEnableDeleteAction(PsiElement @NotNull [] elements) {
        if (elements.length == 0) return false;
        for (PsiElement element : elements) {
            if (element == null || !element.isValid() || !element.isWritable()) return false;
        }
        return true;
    }

    public static void deletePsiElement(PsiElement @NotNull [] elements, @NotNull Project project) {
        // This stub deletes at once, without the confirmation dialog and safe-delete check that
        // the platform's handler shows.
        WriteCommandAction.runWriteCommandAction(project, () -> {
            for (PsiElement element : elements) {
                if (element.isValid()) element.delete();
            }
        });
    }
}
