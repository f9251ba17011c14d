// Stand-in for the IntelliJ Platform's EditorAction: an action that runs its handler in the editor of the context.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public abstract class EditorAction extends AnAction {
    private final EditorActionHandler handler;

    protected EditorAction(@NotNull EditorActionHandler defaultHandler) {
        handler = defaultHandler;
    }

    public final @NotNull EditorActionHandler getHandler() {
        return handler;
    }

    @Override
    public final void actionPerformed(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // The handler runs at once with a null caret, while the IntelliJ Platform runs it inside
        // an undoable command.
        if (editor != null) handler.execute(editor, null, e.getDataContext());
    }

    public void update(@NotNull Editor editor, @NotNull Presentation presentation, @NotNull DataContext dataContext) {
        presentation.setEnabled(handler.isEnabled(editor, null, dataContext));
    }

    @Override
    public final void update(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor == null) e.getPresentation().setEnabled(false);
        else update(editor, e.getPresentation(), e.getDataContext());
    }
}
