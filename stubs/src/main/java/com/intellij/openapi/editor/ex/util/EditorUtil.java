// Stand-in for the IntelliJ Platform's EditorUtil: editor fonts and sizes.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Font;

public final class EditorUtil {
    private static final int TAB_SIZE = 4;

    private EditorUtil() {
    }

    /**
     * Always 4 in this stub, whatever the editor; the platform's EditorUtil reads the tab size
     * from the editor's settings.
     */
    public static int getTabSize(@NotNull Editor editor) {
        return TAB_SIZE;
    }

    public static int getPlainSpaceWidth(@NotNull Editor editor) {
        return editor.getContentComponent().getFontMetrics(editor.getContentComponent().getFont()).charWidth(' ');
    }

    public static @Nullable EditorEx getEditorEx(@Nullable FileEditor fileEditor) {
        return fileEditor instanceof TextEditor text && text.getEditor() instanceof EditorEx ex ? ex : null;
    }

    public static @NotNull Font getEditorFont() {
        EditorColorsScheme scheme = EditorColorsManager.getInstance().getGlobalScheme();
        return new Font(scheme.getEditorFontName(), Font.PLAIN, scheme.getEditorFontSize());
    }
}
