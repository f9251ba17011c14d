// Stand-in for the IntelliJ Platform's CaretListener.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface CaretListener extends EventListener {
    default void caretPositionChanged(@NotNull CaretEvent event) {
    }

    default void caretAdded(@NotNull CaretEvent event) {
    }

    default void caretRemoved(@NotNull CaretEvent event) {
    }
}
