// Stand-in for the IntelliJ Platform's EditorActionHandler: what an editor action does in an editor.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorActionHandler {
    protected EditorActionHandler() {
    }

    protected boolean isEnabledForCaret(@NotNull Editor editor, @NotNull Caret caret, DataContext dataContext) {
        return true;
    }

    public final boolean isEnabled(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
        return isEnabledForCaret(editor, caret != null ? caret : editor.getCaretModel().getPrimaryCaret(), dataContext);
    }

    protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
    }

    public final void execute(@NotNull Editor editor, @Nullable Caret contextCaret, DataContext dataContext) {
        doExecute(editor, contextCaret, dataContext);
    }
}
