// Stand-in for the IntelliJ Platform's action popup menu: a Swing popup menu with an item per action of the
// group (sub-menus for popup groups, one item for a perform group with nothing to show), updated when it opens.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import org.jetbrains.annotations.NotNull;

import com.intellij.openapi.ui.JBPopupMenu;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import java.awt.Container;

public final class ActionPopupMenuImpl implements ActionPopupMenu {
    private final String place;
    private final ActionGroup group;
    private final MyMenu menu = new MyMenu();
    private JComponent target;

    public ActionPopupMenuImpl(@NotNull String place, @NotNull ActionGroup group) {
        this.place = place;
        this.group = group;
    }

    @Override
    public @NotNull JPopupMenu getComponent() {
        return menu;
    }

    @Override
    public @NotNull String getPlace() {
        return place;
    }

    @Override
    public @NotNull ActionGroup getActionGroup() {
        return group;
    }

    @Override
    public void setTargetComponent(JComponent component) {
        target = component;
    }

    @Override
    public JComponent getTargetComponent() {
        return target;
    }

    private DataContext context() {
        return DataManager.getInstance().getDataContext(target != null ? target : menu.getInvoker());
    }

    private void fill(@NotNull Container container, @NotNull ActionGroup actionGroup, @NotNull DataContext context) {
        AnActionEvent groupEvent = AnActionEvent.createEvent(actionGroup, context, null, place, ActionUiKind.POPUP, null);
        for (AnAction action : actionGroup.getChildren(groupEvent)) {
            if (action instanceof Separator) {
                if (container instanceof JPopupMenu popup) popup.addSeparator();
                else if (container instanceof JMenu sub) sub.addSeparator();
                continue;
            }
            Presentation presentation = action.getTemplatePresentation().clone();
            AnActionEvent event = AnActionEvent.createEvent(action, context, presentation, place, ActionUiKind.POPUP, null);
            ActionUtil.performDumbAwareUpdate(action, event, false);
            if (!ActionUtil.isShown(action, presentation, context, place, ActionUiKind.POPUP)) continue;
            boolean performs = ActionUtil.isPerformGroupItem(action, presentation, context, place, ActionUiKind.POPUP);
            if (action instanceof ActionGroup sub && !performs && ActionUtil.isPopupGroup(sub, presentation)) {
                JMenu subMenu = new JMenu(presentation.getText());
                subMenu.setIcon(presentation.getIcon());
                fill(subMenu, sub, context);
                container.add(subMenu);
            } else if (action instanceof ActionGroup sub && !performs) {
                fill(container, sub, context);
            } else {
                // Items carry no shortcut text, and toggle actions get no check mark, unlike the
                // platform's menu items.
                JMenuItem item = new ActionMenuItem(presentation.getText());
                item.setIcon(presentation.getIcon());
                item.setEnabled(presentation.isEnabled());
                item.setToolTipText(presentation.getDescription());
                item.addActionListener(e -> ActionUtil.invokeAction(action,
                        AnActionEvent.createEvent(action, context, presentation, place, ActionUiKind.POPUP, null), null));
                container.add(item);
            }
        }
    }

    public final class MyMenu extends JBPopupMenu {
        MyMenu() {
            addPopupMenuListener(new MyPopupMenuListener());
        }

        public final class MyPopupMenuListener implements PopupMenuListener {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                removeAll();
                fill(MyMenu.this, group, context());
                if (getComponentCount() == 0) {
                    ActionMenuItem filler = new ActionMenuItem(com.intellij.CommonBundle.message("empty.menu.filler"));
                    filler.setEnabled(false);
                    add(filler);
                }
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        }
    }
}
