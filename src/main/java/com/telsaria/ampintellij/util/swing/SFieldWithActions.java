/*
 * Panel that lays out one field followed by action buttons on a single MigLayout line. Each added
 * FieldAction becomes an ActionButton stored under the action's id. setEnabled applies to the
 * field and every stored button, and updateActions re-runs each button's updateUI, which asks its
 * action to update and shows or hides the button from the result.
 */
package com.telsaria.ampintellij.util.swing;

import com.telsaria.ampintellij.ui.StudioMigPanel;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.impl.ActionButton;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class SFieldWithActions<F extends JComponent> extends StudioMigPanel {
    private F field;
    private Map<String, ActionButton> actionButtons = new HashMap<>();

    public SFieldWithActions(F field, FieldAction... fieldActions) {
        // noGrid lets components flow in one line, and hideMode(3) makes hidden buttons take no
        // space, so buttons hidden by their action leave no gap.
        super(new LC().insets("0px").fill().hideMode(3).noGrid());

        this.field = field;
        // growPrio(200), above the default 100, gives the field extra width before any button.
        add(field, new CC().growX().growPrio(200).gap("0px").pushY());
        for (FieldAction fieldAction : fieldActions) {
            addAction(fieldAction);
        }
    }

    public F getField() {
        return field;
    }

    public void addAction(FieldAction fieldAction) {
        addAction(fieldAction, false);
    }

    public void addAction(FieldAction fieldAction, boolean isLastAction) {
        // The template presentation is cloned so this button's visibility and enabled state do not
        // change the action's template.
        ActionButton actionButton = new ActionButton(fieldAction, fieldAction.getTemplatePresentation().clone(), "ActionField", getButtonMinimumSize()) {
            @Override
            public void updateUI() {
                // Builds an event with no input event and the button's data context, runs the
                // action's update, then shows or hides the button before the normal UI refresh.
                AnActionEvent event = AnActionEvent.createFromInputEvent(null, "SFieldWithAction", myPresentation, getDataContext(), false, true);
                ActionUtil.performDumbAwareUpdate(myAction, event, false);
                setVisible(myPresentation.isVisible());

                super.updateUI();
            }
        };
        CC btnConstraints = new CC().gapX("2px", "2px");
        if (isLastAction) {
            btnConstraints = new CC().gapX("2px", "10px");
        }
        add(actionButton, btnConstraints);
        // An action whose id is already stored replaces the entry, so the earlier button stays in
        // the panel but is no longer reached through the map.
        actionButtons.put(fieldAction.getId(), actionButton);
    }

    protected Dimension getButtonMinimumSize() {
        return ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE;
    }

    public @Nullable ActionButton getActionButton(String id) {
        return actionButtons.get(id);
    }

    public void removeActionButton(String id) {
        ActionButton actionButton = actionButtons.get(id);
        if (actionButton != null) {
            remove(actionButton);
            actionButtons.remove(id);
        }
    }

    public abstract static class FieldAction extends AnAction {
        private String id;

        public FieldAction(String id, String description, Icon icon) {
            super(description, description, icon);
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * super.setEnabled is not called, so the panel's own flag stays as it was and isEnabled
     * reports the field's state instead.
     */
    @Override
    public void setEnabled(boolean enabled) {
        field.setEnabled(enabled);
        actionButtons.values().forEach(actionButton -> actionButton.setEnabled(enabled));
    }

    @Override
    public boolean isEnabled() {
        return field.isEnabled();
    }

    public void updateActions() {
        for (ActionButton value : actionButtons.values()) {
            value.updateUI();
        }
    }
}
