// Stand-in for the IntelliJ Platform's SlowOperations: the stand-in allows slow operations everywhere.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class SlowOperations {
    private SlowOperations() {
    }

    public static <E extends Throwable> void allowSlowOperations(@NotNull ThrowableRunnable<E> runnable) throws E {
        runnable.run();
    }

    public static void assertSlowOperationsAreAllowed() {
    }
}
