// Stand-in for the IntelliJ Platform's CodeInsightAction: an editor action run by a handler on the current file.
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public abstract class CodeInsightAction extends AnAction {
    protected abstract CodeInsightActionHandler getHandler();

    protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
        return true;
    }

    public void update(Presentation presentation, Project project, Editor editor, PsiFile file, DataContext dataContext, String actionPlace) {
        presentation.setEnabled(isValidForFile(project, editor, file));
    }

    /** The editor of the context (null when it has none). */
    protected Editor getEditor(DataContext dataContext, Project project, boolean notifyOnFailure) {
        return dataContext.getData(CommonDataKeys.EDITOR);
    }

    @Override
    public void update(AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        PsiFile file = project == null || editor == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        if (file == null) {
            e.getPresentation().setEnabled(false);
            return;
        }
        update(e.getPresentation(), project, editor, file, e.getDataContext(), e.getPlace());
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (project == null || editor == null) return;
        PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        if (file == null) return;
        CodeInsightActionHandler handler = getHandler();
        // The handler runs directly, not inside an undoable command. The file is also not checked
        // for write access first, as the platform's action does for handlers that start in a write
        // action.
        if (handler.startInWriteAction()) WriteAction.run(() -> handler.invoke(project, editor, file));
        else handler.invoke(project, editor, file);
    }
}
