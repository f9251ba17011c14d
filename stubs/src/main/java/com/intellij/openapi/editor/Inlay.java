// Stand-in for the IntelliJ Platform's Inlay: a custom element shown at an offset of an editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface Inlay<T extends EditorCustomElementRenderer> extends Disposable, UserDataHolder {
    @NotNull Editor getEditor();

    @NotNull T getRenderer();

    int getOffset();

    boolean isRelatedToPrecedingText();

    @NotNull Placement getPlacement();

    boolean isValid();

    void update();

    enum Placement {
        INLINE, ABOVE_LINE, BELOW_LINE, AFTER_LINE_END
    }
}
