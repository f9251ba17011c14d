// Stand-in for the IntelliJ Platform's RenameWrongRefFix: renames a reference that resolves to nothing.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceExpression;

public class RenameWrongRefFix {
    private final PsiReferenceExpression refExpr;
    private final boolean unresolvedOnly;

    public RenameWrongRefFix(PsiReferenceExpression refExpr, boolean unresolvedOnly) {
        this.refExpr = refExpr;
        this.unresolvedOnly = unresolvedOnly;
    }

    public boolean isAvailable(Project project, Editor editor, PsiFile file) {
        if (!refExpr.isValid() || refExpr.getReferenceNameElement() == null) return false;
        return !unresolvedOnly || refExpr.resolve() == null;
    }
}
