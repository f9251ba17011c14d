// Stand-in for the IntelliJ Platform's CodeStyleManager: formatting of PSI. Java text gets a plain formatter that changes
// white space only, at the host's defaults (JavaLayout); other files keep their layout; post-format processors still run.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;

public class CodeStyleManager {
    private final Project project;

    public CodeStyleManager(Project project) {
        this.project = project;
    }

    public static CodeStyleManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, CodeStyleManager.class, CodeStyleManager::new);
    }

    public Project getProject() {
        return project;
    }

    public PsiElement reformat(PsiElement element) {
        return reformat(element, false);
    }

    /**
     * canChangeWhiteSpacesOnly is never read in this stub; in the IntelliJ Platform true limits
     * the formatter to white space.
     */
    public PsiElement reformat(PsiElement element, boolean canChangeWhiteSpacesOnly) {
        TreeElement node = element.getNode() instanceof TreeElement ? (TreeElement) element.getNode() : null;
        if (node != null) JavaLayout.format(node, node.getStartOffset(), node.getStartOffset() + node.getTextLength(), false);
        PsiElement result = element;
        for (com.intellij.psi.impl.source.codeStyle.PostFormatProcessor processor : com.intellij.psi.impl.source.codeStyle.PostFormatProcessor.all()) {
            result = processor.processElement(result, CodeStyleSettingsManager.getInstance(project).getCurrentSettings());
        }
        return result;
    }

    public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset) {
        if (element.getNode() instanceof TreeElement) JavaLayout.format((TreeElement) element.getNode(), startOffset, endOffset, false);
        PsiElement result = element;
        for (com.intellij.psi.impl.source.codeStyle.PostFormatProcessor processor : com.intellij.psi.impl.source.codeStyle.PostFormatProcessor.all()) {
            result = processor.processElement(result, CodeStyleSettingsManager.getInstance(project).getCurrentSettings());
        }
        return result;
    }

    public void reformatText(PsiFile file, int startOffset, int endOffset) {
        if (file.getNode() instanceof TreeElement) JavaLayout.format((TreeElement) file.getNode(), startOffset, endOffset, false);
        for (com.intellij.psi.impl.source.codeStyle.PostFormatProcessor processor : com.intellij.psi.impl.source.codeStyle.PostFormatProcessor.all()) {
            processor.processText(file, new TextRange(startOffset, endOffset), CodeStyleSettingsManager.getInstance(project).getCurrentSettings());
        }
    }

    /** Indents the line at the offset; returns where the offset's text is now. */
    public int adjustLineIndent(PsiFile file, int offset) {
        if (!(file.getNode() instanceof TreeElement)) return offset;
        String before = file.getText();
        int lineStart = before.lastIndexOf('\n', Math.max(0, offset - 1)) + 1;
        int textStart = lineStart;
        while (textStart < before.length() && (before.charAt(textStart) == ' ' || before.charAt(textStart) == '\t')) textStart++;
        JavaLayout.format((TreeElement) file.getNode(), lineStart, lineStart, true);
        String after = file.getText();
        int newStart = lineStart;
        while (newStart < after.length() && (after.charAt(newStart) == ' ' || after.charAt(newStart) == '\t')) newStart++;
        return offset <= textStart ? newStart : offset + newStart - textStart;
    }

    public void adjustLineIndent(PsiFile file, TextRange range) {
        if (file.getNode() instanceof TreeElement) JavaLayout.format((TreeElement) file.getNode(), range.getStartOffset(), range.getEndOffset(), true);
    }
}
