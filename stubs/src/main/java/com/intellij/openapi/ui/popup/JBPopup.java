// Stand-in for the IntelliJ Platform's JBPopup: a small undecorated window with content, shown near a component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;

public interface JBPopup extends Disposable {
    void show(@NotNull RelativePoint point);

    void show(@NotNull Component owner);

    void showUnderneathOf(@NotNull Component component);

    void showInCenterOf(@NotNull Component component);

    void showCenteredInCurrentWindow(@NotNull Project project);

    void showInFocusCenter();

    void showInBestPositionFor(@NotNull DataContext dataContext);

    void showInBestPositionFor(@NotNull com.intellij.openapi.editor.Editor editor);

    void showInScreenCoordinates(@NotNull Component owner, @NotNull Point point);

    void cancel();

    void cancel(@Nullable InputEvent e);

    void closeOk(@Nullable InputEvent e);

    boolean isVisible();

    boolean isDisposed();

    @NotNull JComponent getContent();

    void setRequestFocus(boolean requestFocus);

    void setCaptionIcon(@Nullable javax.swing.Icon icon);

    void setSize(Dimension size);

    Dimension getSize();

    void setLocation(@NotNull Point screenPoint);

    @Nullable Point getLocationOnScreen();

    void setMinimumSize(@Nullable Dimension size);

    void pack(boolean width, boolean height);

    void moveToFitScreen();

    void addListener(@NotNull JBPopupListener listener);

    void removeListener(@NotNull JBPopupListener listener);

    void setUiVisible(boolean visible);

    @Nullable Component getOwner();
}
