// Stand-in for the IntelliJ Platform's EditorHighlighterFactory: lexer highlighters for file types.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.APP)
public final class EditorHighlighterFactory {
    public static @NotNull EditorHighlighterFactory getInstance() {
        return ApplicationManager.getApplication().getService(EditorHighlighterFactory.class);
    }

    public @NotNull EditorHighlighter createEditorHighlighter(@Nullable SyntaxHighlighter highlighter, @NotNull EditorColorsScheme colors) {
        return new LexerEditorHighlighter(highlighter != null ? highlighter : new PlainSyntaxHighlighter(), colors);
    }

    public @NotNull EditorHighlighter createEditorHighlighter(@NotNull FileType fileType, @NotNull EditorColorsScheme colors,
                                                             @Nullable Project project) {
        return createEditorHighlighter(SyntaxHighlighterFactory.getSyntaxHighlighter(fileType, project, null), colors);
    }

    /**
     * Always a LexerEditorHighlighter built from the file type's syntax highlighter; the platform
     * first asks the editor highlighter providers registered for the file type, which can return
     * other highlighters.
     */
    public @NotNull EditorHighlighter createEditorHighlighter(@Nullable Project project, @NotNull VirtualFile file) {
        FileType fileType = FileTypeManager.getInstance().getFileTypeByFile(file);
        return createEditorHighlighter(SyntaxHighlighterFactory.getSyntaxHighlighter(fileType, project, file),
                EditorColorsManager.getInstance().getGlobalScheme());
    }

    public @NotNull EditorHighlighter createEditorHighlighter(@Nullable Project project, @NotNull FileType fileType) {
        return createEditorHighlighter(fileType, EditorColorsManager.getInstance().getGlobalScheme(), project);
    }
}
