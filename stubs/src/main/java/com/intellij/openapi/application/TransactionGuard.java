// Stand-in for the IntelliJ Platform's TransactionGuard: model changes are allowed on the EDT.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class TransactionGuard {
    public static @NotNull TransactionGuard getInstance() {
        return ApplicationManager.getApplication().getService(TransactionGuard.class);
    }

    public boolean isWritingAllowed() {
        return ApplicationManager.getApplication().isDispatchThread();
    }

    /**
     * parentDisposable is ignored; the platform skips the transaction once that parent is
     * disposed.
     */
    public static void submitTransaction(@NotNull com.intellij.openapi.Disposable parentDisposable, @NotNull Runnable transaction) {
        ApplicationManager.getApplication().invokeLater(transaction);
    }
}
