// Stand-in for the IntelliJ Platform's LightEditActionFactory: an action that also works in light edit mode.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

public final class LightEditActionFactory {
    private LightEditActionFactory() {
    }

    /**
     * Returns a plain DumbAwareAction, unlike IntelliJ, whose action also implements
     * LightEditCompatible.
     */
    public static @NotNull DumbAwareAction create(@NotNull Consumer<? super AnActionEvent> eventConsumer) {
        return DumbAwareAction.create(eventConsumer);
    }
}
