// Stand-in for the IntelliJ Platform's Balloon: a hint bubble shown at a point.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface Balloon extends Disposable {
    enum Position { below, above, atLeft, atRight }

    void show(@NotNull RelativePoint target, @NotNull Position preferredPosition);

    void showInCenterOf(@NotNull JComponent component);

    void hide();

    void hide(boolean ok);

    void addListener(@NotNull JBPopupListener listener);

    boolean isDisposed();
}
