// Stand-in for the IntelliJ Platform's JBPopupMenu: a Swing popup menu, also one built from an action group.
package com.intellij.openapi.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import org.jetbrains.annotations.NotNull;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.Component;
import java.awt.event.MouseEvent;

public class JBPopupMenu extends JPopupMenu {
    public JBPopupMenu() { super(); }

    public JBPopupMenu(String label) { super(label); }

    /** A menu of the group's enabled, visible actions; choosing one runs it in the component's data context. */
    public static JPopupMenu createMenu(@NotNull ActionGroup group, @NotNull String place, Component component) {
        JBPopupMenu menu = new JBPopupMenu();
        fill(menu, group, place, component);
        return menu;
    }

    private static void fill(java.awt.Container menu, ActionGroup group, String place, Component component) {
        DataContext context = DataManager.getInstance().getDataContext(component);
        for (AnAction action : group.getChildren(AnActionEvent.createEvent(group, context, null, place, ActionUiKind.POPUP, null))) {
            if (action instanceof com.intellij.openapi.actionSystem.Separator) {
                if (menu instanceof JPopupMenu p) p.addSeparator();
                else if (menu instanceof JMenu m) m.addSeparator();
                continue;
            }
            AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, context);
            ActionUtil.performDumbAwareUpdate(action, event, false);
            Presentation p = event.getPresentation();
            if (!ActionUtil.isShown(action, p, context, place, ActionUiKind.POPUP)) continue;
            boolean performs = ActionUtil.isPerformGroupItem(action, p, context, place, ActionUiKind.POPUP);
            if (action instanceof ActionGroup sub && !performs && ActionUtil.isPopupGroup(sub, p)) {
                JMenu subMenu = new JMenu(p.getText());
                fill(subMenu, sub, place, component);
                menu.add(subMenu);
            } else if (action instanceof ActionGroup sub && !performs) {
                fill(menu, sub, place, component);
            } else {
                JMenuItem item = new JMenuItem(p.getText(), p.getIcon());
                item.setEnabled(p.isEnabled());
                item.addActionListener(e -> ActionUtil.invokeAction(action, context, place, null, null));
                menu.add(item);
            }
        }
    }

    public static void showByEvent(@NotNull MouseEvent event, @NotNull String place, @NotNull ActionGroup group) {
        createMenu(group, place, event.getComponent()).show(event.getComponent(), event.getX(), event.getY());
    }
}
