// Stand-in for the IntelliJ Platform's AppUIUtil: runs UI work on the event thread.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;

public final class AppUIUtil {
    private AppUIUtil() { }

    public static void invokeLaterIfProjectAlive(@NotNull Project project, @NotNull Runnable runnable) {
        SwingUtilities.invokeLater(() -> {
            if (!project.isDisposed()) runnable.run();
        });
    }

    public static void invokeOnEdt(@NotNull Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run();
        else SwingUtilities.invokeLater(runnable);
    }
}
