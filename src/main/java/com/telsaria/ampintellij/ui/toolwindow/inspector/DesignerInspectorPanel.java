/*
 * Contract between the tool window and an inspector: the window asks whether a file is accepted,
 * hands over the current editor for an update, and places the panel's component.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.psi.PsiFile;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inspector panel shown in the tool window for files it accepts.
 */
public interface DesignerInspectorPanel {
    /**
     * Shows the content for the editor, or for no editor.
     */
    void updateContent(@Nullable EditorEx editor);

    /**
     * Decides per file whether the inspector applies, the tool window's state included.
     */
    boolean isContentAvailable(@NotNull PsiFile file);

    /**
     * Decides from the file alone whether the inspector applies.
     */
    boolean isAvailableToolWindowOnlyByFile(@NotNull PsiFile file);

    /**
     * The component to focus in the panel, or null when the panel names none.
     */
    @Nullable
    JComponent getFocusComponent();

    /**
     * The panel's root component.
     */
    @NotNull
    JComponent getComponent();
}
