// Stand-in for the IntelliJ Platform's CompletionParameters: where completion was asked for (element, file, editor, offset).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
    private final PsiElement position;
    private final PsiFile originalFile;
    private final CompletionType completionType;
    private final int offset;
    private final int invocationCount;
    private final Editor editor;

    public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType completionType, int offset,
                                int invocationCount, Editor editor) {
        this.position = position;
        this.originalFile = originalFile;
        this.completionType = completionType;
        this.offset = offset;
        this.invocationCount = invocationCount;
        this.editor = editor;
    }

    /** Basic completion asked for a second time in a row. */
    public boolean isExtendedCompletion() {
        return completionType == CompletionType.BASIC && invocationCount >= 2;
    }

    public CompletionProcess getProcess() {
        boolean autoPopup = isAutoPopup();
        return () -> autoPopup;
    }

    public PsiElement getPosition() {
        return position;
    }

    public PsiElement getOriginalPosition() {
        return originalFile.findElementAt(offset);
    }

    public PsiFile getOriginalFile() {
        return originalFile;
    }

    public CompletionType getCompletionType() {
        return completionType;
    }

    public int getOffset() {
        return offset;
    }

    public int getInvocationCount() {
        return invocationCount;
    }

    public boolean isAutoPopup() {
        return invocationCount == 0;
    }

    public Editor getEditor() {
        return editor;
    }

    public CompletionParameters withPosition(PsiElement element, int offset) {
        return new CompletionParameters(element, originalFile, completionType, offset, invocationCount, editor);
    }

    public CompletionParameters withType(CompletionType type) {
        return new CompletionParameters(position, originalFile, type, offset, invocationCount, editor);
    }

    public CompletionParameters withInvocationCount(int count) {
        return new CompletionParameters(position, originalFile, completionType, offset, count, editor);
    }
}
