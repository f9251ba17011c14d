// Stand-in for the IntelliJ Platform's CodeStyleManager: formatting of PSI. The stand-in has no formatter: text keeps
// the layout it was written with; post-format processors still run.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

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

    public PsiElement reformat(PsiElement element, boolean canChangeWhiteSpacesOnly) {
        PsiElement result = element;
        for (com.intellij.psi.impl.source.codeStyle.PostFormatProcessor processor : com.intellij.psi.impl.source.codeStyle.PostFormatProcessor.all()) {
            result = processor.processElement(result, CodeStyleSettingsManager.getInstance(project).getCurrentSettings());
        }
        return result;
    }

    public PsiElement reformatRange(PsiElement element, int startOffset, int endOffset) {
        return reformat(element);
    }

    public void reformatText(PsiFile file, int startOffset, int endOffset) {
        for (com.intellij.psi.impl.source.codeStyle.PostFormatProcessor processor : com.intellij.psi.impl.source.codeStyle.PostFormatProcessor.all()) {
            processor.processText(file, new TextRange(startOffset, endOffset), CodeStyleSettingsManager.getInstance(project).getCurrentSettings());
        }
    }

    public int adjustLineIndent(PsiFile file, int offset) {
        return offset;
    }

    public void adjustLineIndent(PsiFile file, TextRange range) {
    }
}
