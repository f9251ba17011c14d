// Stand-in for the IntelliJ Platform's HighlightingSession: one highlighting run over a range of a file.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ProperTextRange;
import com.intellij.psi.PsiFile;

public interface HighlightingSession {
    Project getProject();

    PsiFile getPsiFile();

    ProperTextRange getVisibleRange();
}
