// Stand-in for the IntelliJ Platform's GutterIconRenderer: an icon in the editor's gutter with its tooltip and actions.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
    public enum Alignment {
        LEFT, RIGHT, CENTER
    }

    public abstract @NotNull Icon getIcon();

    public @Nullable String getTooltipText() {
        return null;
    }

    public @Nullable String getAccessibleName() {
        return getTooltipText();
    }

    public @Nullable AnAction getClickAction() {
        return null;
    }

    public @Nullable AnAction getMiddleButtonClickAction() {
        return null;
    }

    public @Nullable ActionGroup getPopupMenuActions() {
        return null;
    }

    public boolean isNavigateAction() {
        return false;
    }

    public boolean isDumbAware() {
        return false;
    }

    public @NotNull Alignment getAlignment() {
        return Alignment.CENTER;
    }

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
}
