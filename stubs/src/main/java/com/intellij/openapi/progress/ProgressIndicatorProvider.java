// Stand-in for the IntelliJ Platform's ProgressIndicatorProvider: the indicator of the current thread.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.Nullable;

public abstract class ProgressIndicatorProvider {
    public static ProgressIndicator getGlobalProgressIndicator() {
        return ProgressManager.getInstance().getProgressIndicator();
    }

    public static void checkCanceled() throws ProcessCanceledException {
        ProgressManager.checkCanceled();
    }
}
