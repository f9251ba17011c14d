// Stand-in for the IntelliJ Platform's Separator: a line (with an optional title) between actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();
    private final String text;

    public Separator() {
        this((String) null);
    }

    public Separator(@Nullable String text) {
        this.text = text;
    }

    public static @NotNull Separator getInstance() {
        return INSTANCE;
    }

    public static @NotNull Separator create() {
        return INSTANCE;
    }

    public static @NotNull Separator create(@Nullable String text) {
        return text == null || text.isEmpty() ? INSTANCE : new Separator(text);
    }

    public @Nullable String getText() {
        return text;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
    }
}
