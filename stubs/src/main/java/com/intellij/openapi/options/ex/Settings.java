// Stand-in for the IntelliJ Platform's Settings: the open settings dialog, as its pages see it.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Settings {
    public static final DataKey<Settings> KEY = DataKey.create("SettingsEditor");

    public abstract <T extends Configurable> @Nullable T find(@NotNull Class<T> type);

    public abstract @Nullable Configurable find(@NotNull String id);

    public abstract void select(@Nullable Configurable configurable);
}
