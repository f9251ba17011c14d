// Stand-in for the IntelliJ Platform's Content: one tab of a tool window.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Content extends UserDataHolder {
    @NotNull JComponent getComponent();

    void setComponent(@NotNull JComponent component);

    @Nullable JComponent getPreferredFocusableComponent();

    void setPreferredFocusableComponent(@Nullable JComponent component);

    @Nullable String getDisplayName();

    void setDisplayName(@Nullable String displayName);

    @Nullable String getTabName();

    void setTabName(@Nullable String tabName);

    @Nullable Icon getIcon();

    void setIcon(@Nullable Icon icon);

    boolean isCloseable();

    void setCloseable(boolean closeable);

    boolean isSelected();

    @Nullable ContentManager getManager();

    @Nullable Disposable getDisposer();

    void setDisposer(@NotNull Disposable disposer);

    /** The toolbar actions shown with this tab, the place they run in and their context component. */
    void setActions(@Nullable com.intellij.openapi.actionSystem.ActionGroup actions, @Nullable String place, @Nullable JComponent contextComponent);

    @Nullable com.intellij.openapi.actionSystem.ActionGroup getActions();

    @Nullable String getPlace();

    @Nullable JComponent getActionsContextComponent();
}
