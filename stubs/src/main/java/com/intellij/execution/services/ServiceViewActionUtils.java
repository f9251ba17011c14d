// Stand-in for the IntelliJ Platform's ServiceViewActionUtils: the one selected service an action works on.
package com.intellij.execution.services;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceViewActionUtils {
    /** The items selected in the view the action runs in (the host's "selectedItems" data). */
    private static final DataKey<Object[]> SELECTED_ITEMS = DataKey.create("selectedItems");

    private ServiceViewActionUtils() {
    }

    /** The selected item when exactly one is selected and it is of the given class, else null. */
    public static <T> @Nullable T getTarget(@NotNull AnActionEvent e, @NotNull Class<T> clazz) {
        Object[] items = e.getData(SELECTED_ITEMS);
        if (items == null || items.length != 1) return null;
        return clazz.isInstance(items[0]) ? clazz.cast(items[0]) : null;
    }
}
