// Stand-in for the IntelliJ Platform's QueryActionBase: finds what a console action runs.
package com.intellij.database.actions;

import com.intellij.database.settings.DatabaseSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

public abstract class QueryActionBase {
    /** What to run: the text of an editor's selection or of its whole file. */
    public static final class Info {
        private final @Nullable PsiFile file;
        private final @NotNull Editor editor;
        private final @NotNull String text;

        Info(@Nullable PsiFile file, @NotNull Editor editor, @NotNull String text) {
            this.file = file;
            this.editor = editor;
            this.text = text;
        }

        public @Nullable PsiFile getFile() {
            return file;
        }

        public @NotNull Editor getEditor() {
            return editor;
        }

        public @NotNull String getText() {
            return text;
        }
    }

    /** The selected text, else the editor's whole text; null (after telling {@code nothing}) when that is blank. */
    public static @Nullable Info getInfoClassic(@Nullable PsiFile file, @NotNull Editor editor, @NotNull DatabaseSettings.ExecOption option,
                                                @NotNull Consumer<? super Editor> nothing) {
        // The option argument is ignored, so this stub always runs the selection or else the whole
        // text; the IntelliJ Platform uses it to choose which part of the script to run.
        String text = editor.getSelectionModel().getSelectedText();
        if (text == null || text.isBlank()) text = editor.getDocument().getText();
        if (text.isBlank()) {
            nothing.accept(editor);
            return null;
        }
        return new Info(file, editor, text.trim());
    }

    public static @Nullable Info getInfoClassic(@NotNull AnActionEvent e, @NotNull DatabaseSettings.ExecOption option,
                                                @NotNull Consumer<? super Editor> nothing) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        return editor == null ? null : getInfoClassic(e.getData(CommonDataKeys.PSI_FILE), editor, option, nothing);
    }
}
