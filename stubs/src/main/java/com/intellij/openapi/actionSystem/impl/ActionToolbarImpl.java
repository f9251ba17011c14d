// Stand-in for the IntelliJ Platform's action toolbar: a Swing panel with a button (or the custom component) per
// action of the group, a nested group's actions in its place (a popup group as a button that opens them), separators as
// Swing separators; updating asks each action for its presentation.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.toolbarLayout.ToolbarLayoutStrategy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.util.IdentityHashMap;
import java.util.Map;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
    private final String place;
    private final ActionGroup group;
    private final Map<AnAction, Presentation> presentations = new IdentityHashMap<>();
    private JComponent targetComponent;
    private Dimension minimumButtonSize = DEFAULT_MINIMUM_BUTTON_SIZE;
    private boolean horizontal;
    private ToolbarLayoutStrategy layoutStrategy = ToolbarLayoutStrategy.AUTOLAYOUT_STRATEGY;

    public ActionToolbarImpl(@NotNull String place, @NotNull ActionGroup actionGroup, boolean horizontal) {
        this.place = place;
        this.group = actionGroup;
        setOrientation(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        rebuild();
        // put somewhere new (as a strip above an editor), its actions see the data of their new place
        addHierarchyListener(e -> { if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) rebuild(); });
    }

    /**
     * Actions are asked for their presentation again only when this runs: on a new parent or
     * target, a new button size, or updateActionsImmediately. The platform's toolbar also updates
     * them on its own timer.
     */
    private void rebuild() {
        removeAll();
        addActions(group, getToolbarDataContext());
        revalidate();
        repaint();
    }

    /** A group's actions in its place: a popup group as one button that opens its actions, a perform group with nothing to show
     *  as one button that runs it, any other group's actions in line. */
    private void addActions(@NotNull ActionGroup actionGroup, @NotNull DataContext context) {
        AnActionEvent groupEvent = AnActionEvent.createEvent(actionGroup, context, null, place, ActionUiKind.TOOLBAR, null);
        for (AnAction action : actionGroup.getChildren(groupEvent)) {
            if (action instanceof Separator) {
                add(new JSeparator(horizontal ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL));
                continue;
            }
            Presentation presentation = presentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
            AnActionEvent event = AnActionEvent.createEvent(action, context, presentation, place, ActionUiKind.TOOLBAR, null);
            ActionUtil.performDumbAwareUpdate(action, event, false);
            if (!ActionUtil.isShown(action, presentation, context, place, ActionUiKind.TOOLBAR)) continue;
            JComponent component;
            if (action instanceof CustomComponentAction custom) {
                component = presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY);
                if (component == null) {
                    component = custom.createCustomComponent(presentation, place);
                    presentation.putClientProperty(CustomComponentAction.COMPONENT_KEY, component);
                }
                custom.updateCustomComponent(component, presentation);
            } else if (action instanceof ActionGroup nested && !ActionUtil.isPopupGroup(nested, presentation)
                    && !ActionUtil.isPerformGroupItem(nested, presentation, context, place, ActionUiKind.TOOLBAR)) {
                addActions(nested, context);
                continue;
            } else {
                component = new ActionButton(action, presentation, place, minimumButtonSize);
            }
            component.setEnabled(presentation.isEnabled());
            add(component);
        }
    }

    @Override
    public @NotNull JComponent getComponent() {
        return this;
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
    public @Nullable JComponent getTargetComponent() {
        return targetComponent;
    }

    @Override
    public void setTargetComponent(@Nullable JComponent component) {
        targetComponent = component;
        rebuild();
    }

    @Override
    public void updateActionsImmediately() {
        rebuild();
    }

    /**
     * Ignored in this stub; the platform's toolbar keeps room for its auto-popup icon when asked.
     */
    @Override
    public void setReservePlaceAutoPopupIcon(boolean reserve) {
    }

    @Override
    public void setMinimumButtonSize(@NotNull Dimension size) {
        minimumButtonSize = size;
        rebuild();
    }

    @Override
    public void setOrientation(int orientation) {
        horizontal = orientation == SwingConstants.HORIZONTAL;
        setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    }

    @Override
    public @NotNull ToolbarLayoutStrategy getLayoutStrategy() {
        return layoutStrategy;
    }

    @Override
    public void setLayoutStrategy(@NotNull ToolbarLayoutStrategy strategy) {
        // The strategy is kept only for getLayoutStrategy, because this stub always lays out with
        // a BoxLayout along the orientation, whereas the platform lays the buttons out by this
        // strategy.
        layoutStrategy = strategy;
    }

    @Override
    public boolean isHorizontal() {
        return horizontal;
    }

    @Override
    public @NotNull DataContext getToolbarDataContext() {
        return DataManager.getInstance().getDataContext(targetComponent != null ? targetComponent : this);
    }
}
