// Stand-in for the IntelliJ Platform's DumbAwareAction: an action that may run while indexes are built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
    protected DumbAwareAction() {
    }

    protected DumbAwareAction(@Nullable Icon icon) {
        super(icon);
    }

    protected DumbAwareAction(@Nullable String text) {
        super(text);
    }

    protected DumbAwareAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    protected DumbAwareAction(@NotNull Supplier<String> text) {
        super(text);
    }

    protected DumbAwareAction(@NotNull Supplier<String> text, @Nullable Icon icon) {
        super(text, icon);
    }

    protected DumbAwareAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
        super(text, description, icon);
    }

    public static @NotNull DumbAwareAction create(@NotNull Consumer<? super AnActionEvent> actionPerformed) {
        return create((String) null, actionPerformed);
    }

    public static @NotNull DumbAwareAction create(@Nullable String text, @NotNull Consumer<? super AnActionEvent> actionPerformed) {
        return create(text, null, actionPerformed);
    }

    public static @NotNull DumbAwareAction create(@Nullable String text, @Nullable Icon icon,
                                                  @NotNull Consumer<? super AnActionEvent> actionPerformed) {
        return new DumbAwareAction(text, null, icon) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                actionPerformed.accept(e);
            }
        };
    }
}
