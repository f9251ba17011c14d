// Stand-in for the IntelliJ Platform's AnActionResult: how an action run ended.
package com.intellij.openapi.actionSystem.ex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnActionResult {
    public static final AnActionResult PERFORMED = new AnActionResult(null);
    public static final AnActionResult IGNORED = new AnActionResult(null);

    private final Throwable failure;

    private AnActionResult(@Nullable Throwable failure) {
        this.failure = failure;
    }

    public static @NotNull AnActionResult failed(@NotNull Throwable failure) {
        return new AnActionResult(failure);
    }

    public boolean isPerformed() {
        return this == PERFORMED;
    }

    public @Nullable Throwable getFailureCause() {
        return failure;
    }
}
