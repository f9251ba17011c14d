// Stand-in for the IntelliJ Platform's CaretEvent: a caret's move.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventObject;

public class CaretEvent extends EventObject {
    private final Caret caret;
    private final LogicalPosition oldPosition;
    private final LogicalPosition newPosition;

    public CaretEvent(@NotNull Caret caret, @NotNull LogicalPosition oldPosition, @NotNull LogicalPosition newPosition) {
        super(caret.getEditor());
        this.caret = caret;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    public @NotNull Editor getEditor() {
        return (Editor) getSource();
    }

    public @Nullable Caret getCaret() {
        return caret;
    }

    public @NotNull LogicalPosition getOldPosition() {
        return oldPosition;
    }

    public @NotNull LogicalPosition getNewPosition() {
        return newPosition;
    }
}
