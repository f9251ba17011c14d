// Stand-in for the IntelliJ Platform's PopupStep: one level of a popup (title, choices, what choosing does).
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

public interface PopupStep<T> {
    PopupStep FINAL_CHOICE = null;

    @Nullable String getTitle();

    @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice);

    boolean hasSubstep(T selectedValue);

    void canceled();

    boolean isMnemonicsNavigationEnabled();

    boolean isSpeedSearchEnabled();

    boolean isAutoSelectionEnabled();

    @Nullable Runnable getFinalRunnable();
}
