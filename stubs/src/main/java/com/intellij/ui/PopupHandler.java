// Stand-in for the IntelliJ Platform's PopupHandler: a mouse listener that shows a context menu on the popup trigger.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupHandler extends MouseAdapter {
    public abstract void invokePopup(Component comp, int x, int y);

    @Override
    public void mouseClicked(MouseEvent e) { if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY()); }

    @Override
    public void mousePressed(MouseEvent e) { if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY()); }

    @Override
    public void mouseReleased(MouseEvent e) { if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY()); }

    /** Shows the registered group of this id as a context menu of the component. */
    public static @NotNull PopupHandler installPopupMenu(@NotNull JComponent component, @NotNull String groupId, @NotNull String place) {
        PopupHandler handler = new PopupHandler() {
            @Override
            public void invokePopup(Component comp, int x, int y) {
                AnAction group = ActionManager.getInstance().getAction(groupId);
                if (group instanceof ActionGroup g) showMenu(comp, x, y, g, place, component);
            }
        };
        component.addMouseListener(handler);
        return handler;
    }

    public static @NotNull PopupHandler installPopupMenu(@NotNull JComponent component, @NotNull ActionGroup group, @NotNull String place) {
        PopupHandler handler = new PopupHandler() {
            @Override
            public void invokePopup(Component comp, int x, int y) { showMenu(comp, x, y, group, place, component); }
        };
        component.addMouseListener(handler);
        return handler;
    }

    private static void showMenu(Component comp, int x, int y, ActionGroup group, String place, JComponent target) {
        ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu(place, group);
        menu.setTargetComponent(target);
        menu.getComponent().show(comp, x, y);
    }
}
