// Stand-in for the IntelliJ Platform's ActionButton: a Swing component showing an action's icon (its text where the icon
// is missing or blank here) that runs the action when clicked (a popup group opens a menu of its actions).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionButtonComponent;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.ui.EmptyIcon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

public class ActionButton extends JComponent implements ActionButtonComponent {
    protected final AnAction myAction;
    protected final Presentation myPresentation;
    private final String place;
    private final Dimension minimumSize;
    private int popState = NORMAL;

    public ActionButton(@NotNull AnAction action, @Nullable Presentation presentation, @NotNull String place,
                        @NotNull Dimension minimumSize) {
        this.myAction = action;
        this.myPresentation = presentation != null ? presentation : action.getTemplatePresentation().clone();
        this.place = place;
        this.minimumSize = minimumSize;
        setToolTipText(this.myPresentation.getDescription() != null ? this.myPresentation.getDescription() : this.myPresentation.getText());
        // Only press and release are tracked: the platform's button also reports POPPED while the
        // mouse hovers over it, a state this stub never takes, so hovering draws no frame.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popState = PUSHED;
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                boolean inside = contains(e.getPoint());
                popState = NORMAL;
                repaint();
                if (inside && isEnabled()) click(e);
            }
        });
    }

    /** The data of its toolbar's target component when it sits on a toolbar, else its own. */
    protected @NotNull DataContext getDataContext() {
        ActionToolbarImpl toolbar = toolbar();
        return toolbar != null ? toolbar.getToolbarDataContext() : DataManager.getInstance().getDataContext(this);
    }

    private @Nullable ActionToolbarImpl toolbar() {
        return (ActionToolbarImpl) SwingUtilities.getAncestorOfClass(ActionToolbarImpl.class, this);
    }

    /** Runs the action; a popup group instead opens a menu of its actions under the button (unless it performs with nothing to show). */
    private void click(@NotNull MouseEvent e) {
        if (myAction instanceof ActionGroup group && ActionUtil.isPopupGroup(group, myPresentation)
                && !ActionUtil.isPerformGroupItem(group, myPresentation, getDataContext(), place, ActionUiKind.TOOLBAR)) {
            ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu(place, group);
            if (toolbar() != null) menu.setTargetComponent(toolbar().getTargetComponent());
            menu.getComponent().show(this, 0, getHeight());
            return;
        }
        AnActionEvent event = AnActionEvent.createEvent(myAction, getDataContext(), myPresentation, place, ActionUiKind.TOOLBAR, e);
        ActionUtil.invokeAction(myAction, event, null);
        update();
    }

    public @NotNull AnAction getAction() {
        return myAction;
    }

    public @NotNull Presentation getPresentation() {
        return myPresentation;
    }

    public @NotNull String getPlace() {
        return place;
    }

    /** Updates the action and shows what its presentation says. */
    public void update() {
        AnActionEvent event = AnActionEvent.createEvent(myAction, getDataContext(), myPresentation, place, ActionUiKind.TOOLBAR, null);
        ActionUtil.performDumbAwareUpdate(myAction, event, false);
        setVisible(myPresentation.isVisible());
        setEnabled(myPresentation.isEnabled());
        setToolTipText(myPresentation.getDescription() != null ? myPresentation.getDescription() : myPresentation.getText());
        repaint();
    }

    @Override
    public int getPopState() {
        return Toggleable.isSelected(myPresentation) ? SELECTED : popState;
    }

    /** The icon to paint; a named action whose icon is a blank placeholder here shows its text instead. */
    private @Nullable Icon shownIcon() {
        Icon icon = myPresentation.getIcon();
        return isPlaceholder(icon) && myPresentation.getText() != null ? null : icon;
    }

    /** Whether the icon is blank here, as the host's icons are: an empty icon, or layers of them (as + with its drop-down). */
    private static boolean isPlaceholder(@Nullable Icon icon) {
        return icon instanceof EmptyIcon
                || icon instanceof LayeredIcon layered && Arrays.stream(layered.getAllLayers()).allMatch(i -> i == null || isPlaceholder(i));
    }

    @Override
    public Dimension getPreferredSize() {
        Icon icon = shownIcon();
        if (icon != null) {
            return new Dimension(Math.max(minimumSize.width, icon.getIconWidth() + 4), Math.max(minimumSize.height, icon.getIconHeight() + 4));
        }
        String text = myPresentation.getText();
        FontMetrics metrics = getFontMetrics(getFont() != null ? getFont() : new javax.swing.JLabel().getFont());
        int width = text == null ? 0 : metrics.stringWidth(text) + 8;
        return new Dimension(Math.max(minimumSize.width, width), Math.max(minimumSize.height, metrics.getHeight() + 4));
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Icon icon = shownIcon();
        if (getPopState() != NORMAL) {
            g.setColor(getForeground() != null ? getForeground().brighter() : java.awt.Color.LIGHT_GRAY);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        if (icon != null) {
            icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
        } else if (myPresentation.getText() != null) {
            g.setColor(isEnabled() ? getForeground() : java.awt.Color.GRAY);
            FontMetrics metrics = g.getFontMetrics();
            g.drawString(myPresentation.getText(), 4, (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
        }
    }
}
