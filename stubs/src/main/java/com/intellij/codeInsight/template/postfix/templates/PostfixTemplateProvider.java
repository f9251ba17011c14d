// Stand-in for the IntelliJ Platform's PostfixTemplateProvider: a language's postfix templates.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import java.util.Set;

public interface PostfixTemplateProvider {
    Set<? extends PostfixTemplate> getTemplates();

    boolean isTerminalSymbol(char currentChar);

    void preExpand(PsiFile file, Editor editor);

    void afterExpand(PsiFile file, Editor editor);

    PsiFile preCheck(PsiFile copyFile, Editor realEditor, int currentOffset);
}
