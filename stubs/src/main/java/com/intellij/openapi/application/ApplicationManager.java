// Stand-in for the IntelliJ Platform's ApplicationManager: holds the one application the host made.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

public class ApplicationManager {
    protected static Application ourApplication;

    public static Application getApplication() {
        return ourApplication;
    }

    public static void setApplication(@NotNull Application instance, @NotNull Disposable parent) {
        Application old = ourApplication;
        ourApplication = instance;
        Disposer.register(parent, () -> ourApplication = old);
    }
}
