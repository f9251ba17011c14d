// Stand-in for the IntelliJ Platform's BaseGenerateAction: a Generate action for the class at the caret.
package com.intellij.codeInsight.generation.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

public class BaseGenerateAction extends CodeInsightAction {
    private final CodeInsightActionHandler handler;

    protected BaseGenerateAction(CodeInsightActionHandler handler) {
        this.handler = handler;
    }

    @Override
    protected CodeInsightActionHandler getHandler() {
        return handler;
    }

    protected PsiClass getTargetClass(Editor editor, PsiFile file) {
        PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
        return element == null ? null : PsiTreeUtil.getParentOfType(element, PsiClass.class, false);
    }

    protected boolean isValidForClass(PsiClass targetClass) {
        return !targetClass.isInterface();
    }

    @Override
    protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
        PsiClass targetClass = getTargetClass(editor, file);
        return targetClass != null && isValidForClass(targetClass);
    }
}
