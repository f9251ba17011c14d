// Stand-in for the IntelliJ Platform's UserDataHolderEx.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public interface UserDataHolderEx extends UserDataHolder {
    <T> @NotNull T putUserDataIfAbsent(@NotNull Key<T> key, @NotNull T value);

    <T> boolean replace(@NotNull Key<T> key, T oldValue, T newValue);
}
