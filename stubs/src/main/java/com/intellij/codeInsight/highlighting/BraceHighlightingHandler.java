// Stand-in for the IntelliJ Platform's BraceHighlightingHandler: hands out the lexer highlighter of an editor.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class BraceHighlightingHandler {
    private BraceHighlightingHandler() {
    }

    /** The editor's own highlighter, or one made for the file's type over the editor's text. */
    public static @NotNull EditorHighlighter getLazyParsableHighlighterIfAny(@NotNull Project project, @NotNull Editor editor,
                                                                             @NotNull PsiFile psiFile) {
        // No lazy-parsable element at the caret is looked for here, unlike the IntelliJ Platform.
        if (editor instanceof EditorEx) return ((EditorEx) editor).getHighlighter();
        EditorHighlighter highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, psiFile.getFileType());
        highlighter.setText(editor.getDocument().getImmutableCharSequence());
        return highlighter;
    }
}
