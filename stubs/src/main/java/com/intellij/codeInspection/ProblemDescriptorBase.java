// Stand-in for the IntelliJ Platform's ProblemDescriptorBase: a problem on a range of elements with its fixes.
package com.intellij.codeInspection;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ProblemDescriptorBase implements ProblemDescriptor {
    private final PsiElement startElement;
    private final PsiElement endElement;
    private final String descriptionTemplate;
    private final LocalQuickFix[] fixes;
    private final ProblemHighlightType highlightType;
    private final boolean afterEndOfLine;
    private final TextRange rangeInElement;
    private final boolean onTheFly;

    public ProblemDescriptorBase(PsiElement startElement, PsiElement endElement, String descriptionTemplate, LocalQuickFix[] fixes,
                                 ProblemHighlightType highlightType, boolean isAfterEndOfLine, TextRange rangeInElement, boolean onTheFly) {
        this.startElement = startElement;
        this.endElement = endElement;
        this.descriptionTemplate = descriptionTemplate;
        this.fixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes;
        this.highlightType = highlightType;
        this.afterEndOfLine = isAfterEndOfLine;
        this.rangeInElement = rangeInElement;
        this.onTheFly = onTheFly;
    }

    @Override
    public PsiElement getPsiElement() {
        // Always the start element in this stub; the platform's descriptor gives the common parent
        // of start and end when they differ.
        return startElement;
    }

    @Override
    public PsiElement getStartElement() {
        return startElement;
    }

    @Override
    public PsiElement getEndElement() {
        return endElement;
    }

    @Override
    public TextRange getTextRangeInElement() {
        return rangeInElement;
    }

    @Override
    public int getLineNumber() {
        PsiFile file = startElement.getContainingFile();
        Document document = file == null ? null : PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
        return document == null ? 0 : document.getLineNumber(startElement.getTextRange().getStartOffset());
    }

    @Override
    public ProblemHighlightType getHighlightType() {
        return highlightType;
    }

    @Override
    public boolean isAfterEndOfLine() {
        return afterEndOfLine;
    }

    @Override
    public String getDescriptionTemplate() {
        return descriptionTemplate;
    }

    @Override
    public LocalQuickFix[] getFixes() {
        return fixes;
    }

    public boolean isOnTheFly() {
        return onTheFly;
    }

    @Override
    public String toString() {
        return descriptionTemplate;
    }
}
