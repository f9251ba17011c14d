// Stand-in for the IntelliJ Platform's CaretModel (one caret: the stand-in keeps no secondary carets).
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.CaretListener;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface CaretModel {
    int getOffset();

    void moveToOffset(int offset);

    void moveToOffset(int offset, boolean locateBeforeSoftWrap);

    void moveToLogicalPosition(@NotNull LogicalPosition pos);

    void moveToVisualPosition(@NotNull VisualPosition pos);

    @NotNull LogicalPosition getLogicalPosition();

    @NotNull VisualPosition getVisualPosition();

    @NotNull Caret getCurrentCaret();

    @NotNull Caret getPrimaryCaret();

    @NotNull List<Caret> getAllCarets();

    int getCaretCount();

    void removeSecondaryCarets();

    void addCaretListener(@NotNull CaretListener listener);

    void addCaretListener(@NotNull CaretListener listener, @NotNull Disposable parentDisposable);

    void removeCaretListener(@NotNull CaretListener listener);
}
