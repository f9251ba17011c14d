// Stand-in for the IntelliJ Platform's VisibleAreaEvent: the visible part of an editor moved or resized.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Rectangle;
import java.util.EventObject;

public class VisibleAreaEvent extends EventObject {
    private final Rectangle oldRectangle;
    private final Rectangle newRectangle;

    public VisibleAreaEvent(@NotNull Editor editor, @Nullable Rectangle oldRectangle, @NotNull Rectangle newRectangle) {
        super(editor);
        this.oldRectangle = oldRectangle;
        this.newRectangle = newRectangle;
    }

    public @NotNull Editor getEditor() {
        return (Editor) getSource();
    }

    public @Nullable Rectangle getOldRectangle() {
        return oldRectangle;
    }

    public @NotNull Rectangle getNewRectangle() {
        return newRectangle;
    }
}
