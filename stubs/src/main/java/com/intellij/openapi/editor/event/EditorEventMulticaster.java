// Stand-in for the IntelliJ Platform's EditorEventMulticaster: listeners of every document and editor.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface EditorEventMulticaster {
    void addDocumentListener(@NotNull DocumentListener listener);

    void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable);

    void removeDocumentListener(@NotNull DocumentListener listener);

    void addCaretListener(@NotNull CaretListener listener);

    void addCaretListener(@NotNull CaretListener listener, @NotNull Disposable parentDisposable);

    void removeCaretListener(@NotNull CaretListener listener);

    void addVisibleAreaListener(@NotNull VisibleAreaListener listener);

    void addVisibleAreaListener(@NotNull VisibleAreaListener listener, @NotNull Disposable parentDisposable);

    void removeVisibleAreaListener(@NotNull VisibleAreaListener listener);
}
