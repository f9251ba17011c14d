// Stand-in for the IntelliJ Platform's tool window: a panel holding its contents' components.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ToolWindowImpl implements ToolWindow {
    private final ToolWindowManagerImpl manager;
    private final Project project;
    private final String id;
    private ToolWindowAnchor anchor;
    private ContentManagerImpl contentManager;
    private boolean visible;
    private boolean available = true;
    private String title;
    private String stripeTitle;
    private Icon icon;

    ToolWindowImpl(@NotNull ToolWindowManagerImpl manager, @NotNull Project project, @NotNull String id,
                   @NotNull ToolWindowAnchor anchor) {
        this.manager = manager;
        this.project = project;
        this.id = id;
        this.anchor = anchor;
        this.stripeTitle = id;
    }

    @Override
    public @NotNull String getId() {
        return id;
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    @Override
    public synchronized @NotNull ContentManager getContentManager() {
        if (contentManager == null) {
            contentManager = new ContentManagerImpl(this);
            Disposer.register(project, contentManager);
        }
        return contentManager;
    }

    @Override
    public synchronized @Nullable ContentManager getContentManagerIfCreated() {
        return contentManager;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return getContentManager().getComponent();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isActive() {
        return id.equals(manager.getActiveToolWindowId());
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public void setAvailable(boolean available) {
        if (this.available == available) return;
        this.available = available;
        manager.changed(this, available ? ToolWindowManagerEventType.ToolWindowAvailable : ToolWindowManagerEventType.ToolWindowUnavailable);
    }

    @Override
    public void setAvailable(boolean available, @Nullable Runnable runnable) {
        setAvailable(available);
        if (runnable != null) runnable.run();
    }

    @Override
    public void show() {
        show(null);
    }

    @Override
    public void show(@Nullable Runnable runnable) {
        boolean wasVisible = visible;
        visible = true;
        if (!wasVisible) {
            manager.shown(this);
            manager.changed(this, ToolWindowManagerEventType.ShowToolWindow);
        }
        if (runnable != null) runnable.run();
    }

    @Override
    public void hide() {
        hide(null);
    }

    @Override
    public void hide(@Nullable Runnable runnable) {
        boolean wasVisible = visible;
        visible = false;
        if (wasVisible) manager.changed(this, ToolWindowManagerEventType.HideToolWindow);
        if (runnable != null) runnable.run();
    }

    @Override
    public void activate(@Nullable Runnable runnable) {
        activate(runnable, true);
    }

    @Override
    public void activate(@Nullable Runnable runnable, boolean autoFocusContents) {
        boolean wasVisible = visible;
        visible = true;
        manager.activated(id);
        if (!wasVisible) manager.shown(this);
        manager.changed(this, ToolWindowManagerEventType.ActivateToolWindow);
        if (runnable != null) runnable.run();
    }

    @Override
    public @NotNull ToolWindowAnchor getAnchor() {
        return anchor;
    }

    @Override
    public void setAnchor(@NotNull ToolWindowAnchor anchor, @Nullable Runnable runnable) {
        this.anchor = anchor;
        if (runnable != null) runnable.run();
    }

    @Override
    public @Nullable String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public @NotNull String getStripeTitle() {
        return stripeTitle;
    }

    @Override
    public void setStripeTitle(@NotNull String title) {
        this.stripeTitle = title;
    }

    @Override
    public @Nullable Icon getIcon() {
        return icon;
    }

    @Override
    public void setIcon(@NotNull Icon icon) {
        this.icon = icon;
    }

    @Override
    public boolean isDisposed() {
        return project.isDisposed();
    }
}
