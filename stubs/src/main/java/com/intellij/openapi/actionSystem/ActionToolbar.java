// Stand-in for the IntelliJ Platform's ActionToolbar: a row (or column) of buttons for a group's actions.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.toolbarLayout.ToolbarLayoutStrategy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import java.awt.Component;
import java.awt.Dimension;

public interface ActionToolbar {
    Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);
    Dimension NAVBAR_MINIMUM_BUTTON_SIZE = new Dimension(20, 20);

    static @NotNull DataContext getDataContextFor(@Nullable Component component) {
        return DataManager.getInstance().getDataContext(component);
    }

    @NotNull JComponent getComponent();

    @NotNull String getPlace();

    @NotNull ActionGroup getActionGroup();

    @Nullable JComponent getTargetComponent();

    void setTargetComponent(@Nullable JComponent component);

    void updateActionsImmediately();

    default void updateActionsAsync() {
        updateActionsImmediately();
    }

    void setReservePlaceAutoPopupIcon(boolean reserve);

    void setMinimumButtonSize(@NotNull Dimension size);

    /** SwingConstants.HORIZONTAL or VERTICAL. */
    void setOrientation(int orientation);

    default boolean isHorizontal() {
        return true;
    }

    @NotNull DataContext getToolbarDataContext();

    @NotNull ToolbarLayoutStrategy getLayoutStrategy();

    void setLayoutStrategy(@NotNull ToolbarLayoutStrategy strategy);

    int HORIZONTAL_ORIENTATION = SwingConstants.HORIZONTAL;
    int VERTICAL_ORIENTATION = SwingConstants.VERTICAL;
}
