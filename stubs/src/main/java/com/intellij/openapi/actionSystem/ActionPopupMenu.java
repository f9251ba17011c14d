// Stand-in for the IntelliJ Platform's ActionPopupMenu: a Swing popup menu of a group's actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
    @NotNull JPopupMenu getComponent();

    @NotNull String getPlace();

    @NotNull ActionGroup getActionGroup();

    void setTargetComponent(JComponent component);

    JComponent getTargetComponent();
}
