// Stand-in for the IntelliJ Platform's BaseStep: defaults of a popup step.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.PopupStep;
import org.jetbrains.annotations.Nullable;

public abstract class BaseStep<T> implements PopupStep<T> {
    private Runnable myFinalRunnable;

    @Override public boolean isSpeedSearchEnabled() { return false; }

    @Override public boolean isMnemonicsNavigationEnabled() { return false; }

    @Override public boolean isAutoSelectionEnabled() { return true; }

    @Override public @Nullable Runnable getFinalRunnable() { return myFinalRunnable; }

    public PopupStep<?> doFinalStep(@Nullable Runnable runnable) {
        myFinalRunnable = runnable;
        return FINAL_CHOICE;
    }
}
