// Stand-in for the IntelliJ Platform's AnActionWrapper: an action that hands update and perform to another.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.ex.ActionWithDelegate;
import org.jetbrains.annotations.NotNull;

public class AnActionWrapper extends AnAction implements ActionWithDelegate<AnAction> {
    private final AnAction delegate;

    public AnActionWrapper(@NotNull AnAction action) {
        this.delegate = action;
        copyFrom(action);
    }

    @Override
    public @NotNull AnAction getDelegate() {
        return delegate;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        delegate.update(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        delegate.actionPerformed(e);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return delegate.getActionUpdateThread();
    }

    @Override
    public boolean isDumbAware() {
        return delegate.isDumbAware();
    }
}
