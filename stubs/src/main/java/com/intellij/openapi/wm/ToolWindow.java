// Stand-in for the IntelliJ Platform's ToolWindow.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface ToolWindow {
    @NotNull String getId();

    @NotNull Project getProject();

    @NotNull ContentManager getContentManager();

    @Nullable ContentManager getContentManagerIfCreated();

    @NotNull JComponent getComponent();

    boolean isVisible();

    boolean isActive();

    boolean isAvailable();

    void setAvailable(boolean available);

    void setAvailable(boolean available, @Nullable Runnable runnable);

    void show();

    void show(@Nullable Runnable runnable);

    void hide();

    void hide(@Nullable Runnable runnable);

    void activate(@Nullable Runnable runnable);

    void activate(@Nullable Runnable runnable, boolean autoFocusContents);

    @NotNull ToolWindowAnchor getAnchor();

    void setAnchor(@NotNull ToolWindowAnchor anchor, @Nullable Runnable runnable);

    @Nullable String getTitle();

    void setTitle(String title);

    @NotNull String getStripeTitle();

    void setStripeTitle(@NotNull String title);

    @Nullable Icon getIcon();

    void setIcon(@NotNull Icon icon);

    boolean isDisposed();
}
