// Stand-in for the IntelliJ Platform's ApplicationManagerEx.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

public final class ApplicationManagerEx extends ApplicationManager {
    private ApplicationManagerEx() {
    }

    public static @NotNull ApplicationEx getApplicationEx() {
        return (ApplicationEx) ApplicationManager.getApplication();
    }
}
