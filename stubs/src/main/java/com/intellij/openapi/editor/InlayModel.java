// Stand-in for the IntelliJ Platform's InlayModel: the inlays of an editor.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Point;
import java.util.List;

public interface InlayModel {
    <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText,
                                                                              int priority, @NotNull T renderer);

    <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText,
                                                                              @NotNull T renderer);

    <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addBlockElement(int offset, boolean relatesToPrecedingText,
                                                                             boolean showAbove, int priority, @NotNull T renderer);

    @NotNull List<Inlay<?>> getInlineElementsInRange(int startOffset, int endOffset);

    @NotNull List<Inlay<?>> getBlockElementsInRange(int startOffset, int endOffset);

    @Nullable Inlay<?> getElementAt(@NotNull Point point);
}
