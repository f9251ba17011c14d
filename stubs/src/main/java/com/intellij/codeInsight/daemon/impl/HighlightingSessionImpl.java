// Stand-in for the IntelliJ Platform's HighlightingSessionImpl: runs a block inside a highlighting session of a file.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.multiverse.CodeInsightContext;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ProperTextRange;
import com.intellij.psi.PsiFile;

import java.util.function.Consumer;

public class HighlightingSessionImpl implements HighlightingSession {
    private final PsiFile psiFile;
    private final ProperTextRange visibleRange;
    private final CodeInsightContext context;
    private HighlightSeverity minimumSeverity;

    private HighlightingSessionImpl(PsiFile psiFile, CodeInsightContext context, ProperTextRange visibleRange) {
        this.psiFile = psiFile;
        this.context = context;
        this.visibleRange = visibleRange;
    }

    public static void runInsideHighlightingSession(PsiFile psiFile, CodeInsightContext context, EditorColorsScheme scheme,
                                                    ProperTextRange visibleRange, boolean canChangeFileSilently,
                                                    Consumer<? super HighlightingSession> runnable) {
        // The scheme and canChangeFileSilently are ignored here, while the platform's session
        // keeps them for the run.
        runnable.accept(new HighlightingSessionImpl(psiFile, context, visibleRange));
    }

    @Override
    public Project getProject() {
        return psiFile.getProject();
    }

    @Override
    public PsiFile getPsiFile() {
        return psiFile;
    }

    @Override
    public ProperTextRange getVisibleRange() {
        return visibleRange;
    }

    public CodeInsightContext getCodeInsightContext() {
        return context;
    }

    public HighlightSeverity getMinimumSeverity() {
        return minimumSeverity;
    }

    public void setMinimumSeverity(HighlightSeverity minimumSeverity) {
        this.minimumSeverity = minimumSeverity;
    }
}
