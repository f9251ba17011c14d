/*
 * Contract between the tool window and a palette: the window asks whether a file is accepted, then
 * passes the editor, which may be null, and the file for an update.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.psi.PsiFile;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A palette panel shown in the tool window for files it accepts.
 */
public interface DesignerPalettePanel {
    boolean isContentAvailable(@NotNull PsiFile file);

    /**
     * Shows the items for the file in the editor.
     */
    void updateContent(@Nullable EditorEx editor, @NotNull PsiFile file);

    @NotNull
    JComponent getComponent();
}
