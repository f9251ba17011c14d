// Stand-in for the IntelliJ Platform's content: a component with a tab name.
package com.intellij.ui.content.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Setters only store the value and fire no property change, so a tab already added to
 * ContentManagerImpl keeps its old title and icon, whereas the platform's content notifies
 * listeners so its tab updates.
 */
public class ContentImpl extends UserDataHolderBase implements Content {
    private JComponent component;
    private JComponent preferredFocusable;
    private String displayName;
    private String tabName;
    private Icon icon;
    private boolean closeable = true;
    private ContentManager manager;
    private Disposable disposer;
    private com.intellij.openapi.actionSystem.ActionGroup actions;
    private String place;
    private JComponent actionsContextComponent;

    public ContentImpl(@NotNull JComponent component, @Nullable String displayName) {
        this.component = component;
        this.displayName = displayName;
    }

    void setManager(@Nullable ContentManager manager) {
        this.manager = manager;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return component;
    }

    @Override
    public void setComponent(@NotNull JComponent component) {
        this.component = component;
    }

    @Override
    public @Nullable JComponent getPreferredFocusableComponent() {
        return preferredFocusable;
    }

    @Override
    public void setPreferredFocusableComponent(@Nullable JComponent component) {
        preferredFocusable = component;
    }

    @Override
    public @Nullable String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(@Nullable String displayName) {
        this.displayName = displayName;
    }

    @Override
    public @Nullable String getTabName() {
        return tabName == null ? displayName : tabName;
    }

    @Override
    public void setTabName(@Nullable String tabName) {
        this.tabName = tabName;
    }

    @Override
    public @Nullable Icon getIcon() {
        return icon;
    }

    @Override
    public void setIcon(@Nullable Icon icon) {
        this.icon = icon;
    }

    @Override
    public boolean isCloseable() {
        return closeable;
    }

    @Override
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    @Override
    public boolean isSelected() {
        return manager != null && manager.isSelected(this);
    }

    @Override
    public @Nullable ContentManager getManager() {
        return manager;
    }

    @Override
    public @Nullable Disposable getDisposer() {
        return disposer;
    }

    @Override
    public void setDisposer(@NotNull Disposable disposer) {
        this.disposer = disposer;
    }

    @Override
    public void setActions(@Nullable com.intellij.openapi.actionSystem.ActionGroup actions, @Nullable String place,
                           @Nullable JComponent contextComponent) {
        this.actions = actions;
        this.place = place;
        this.actionsContextComponent = contextComponent;
    }

    @Override
    public @Nullable com.intellij.openapi.actionSystem.ActionGroup getActions() {
        return actions;
    }

    @Override
    public @Nullable String getPlace() {
        return place;
    }

    @Override
    public @Nullable JComponent getActionsContextComponent() {
        return actionsContextComponent;
    }
}
