// Stand-in for the IntelliJ Platform's ListItemEditor: how a ListModelEditorBase copies, names and checks its items.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

/**
 * `getName` must be implemented here; the IntelliJ Platform supplies a default that returns the
 * item's `toString()`.
 */
public interface ListItemEditor<T> {
    @NotNull Class<? extends T> getItemClass();

    T clone(@NotNull T item, boolean forInPlaceEditing);

    default boolean isEmpty(@NotNull T item) { return false; }

    @NotNull String getName(@NotNull T item);

    default boolean isRemovable(@NotNull T item) { return true; }

    default void applyModifiedProperties(@NotNull T newItem, @NotNull T oldItem) { }

    default boolean isEditable(@NotNull T item) { return true; }
}
