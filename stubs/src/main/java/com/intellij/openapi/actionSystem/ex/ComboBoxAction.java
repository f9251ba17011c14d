// Stand-in for the IntelliJ Platform's ComboBoxAction: a toolbar action shown as a button that drops down a popup
// menu of actions.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public abstract class ComboBoxAction extends AnAction implements CustomComponentAction {
    protected ComboBoxAction() {
    }

    protected abstract @NotNull DefaultActionGroup createPopupActionGroup(@NotNull JComponent button, @NotNull DataContext dataContext);

    /**
     * Empty in this stub, so running the action itself, say by a shortcut, does nothing; the
     * platform's ComboBoxAction opens the button's popup instead.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
    }

    @Override
    public @NotNull JComponent createCustomComponent(@NotNull Presentation presentation, @NotNull String place) {
        return new ComboBoxButton(this, presentation);
    }

    @Override
    public void updateCustomComponent(@NotNull JComponent component, @NotNull Presentation presentation) {
        if (component instanceof ComboBoxButton button) button.refresh();
    }

    public static class ComboBoxButton extends JButton {
        private final ComboBoxAction comboBoxAction;
        private final Presentation presentation;

        public ComboBoxButton(@NotNull ComboBoxAction action, @NotNull Presentation presentation) {
            this.comboBoxAction = action;
            this.presentation = presentation;
            refresh();
            addActionListener(e -> showPopup());
        }

        public @NotNull ComboBoxAction getComboBoxAction() {
            return comboBoxAction;
        }

        void refresh() {
            setText(presentation.getText());
            setIcon(presentation.getIcon());
            setToolTipText(presentation.getDescription());
            setEnabled(presentation.isEnabled());
        }

        public void showPopup() {
            DataContext context = DataManager.getInstance().getDataContext(this);
            DefaultActionGroup group = comboBoxAction.createPopupActionGroup(this, context);
            // This stub shows a plain Swing popup menu; the platform shows the drop-down as a list
            // popup under the button.
            JPopupMenu menu = ActionManager.getInstance().createActionPopupMenu(ActionPlaces.getPopupPlace(ActionPlaces.UNKNOWN), group).getComponent();
            menu.show(this, 0, getHeight());
        }
    }
}
