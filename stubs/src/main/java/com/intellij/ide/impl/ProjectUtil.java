// Stand-in for the IntelliJ Platform's ProjectUtil (ide.impl): brings the project's window to the front.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;
import org.jetbrains.annotations.NotNull;

import java.awt.Window;

public final class ProjectUtil {
    private ProjectUtil() {
    }

    public static void focusProjectWindow(@NotNull Project project, boolean stealFocusIfAllowed) {
        Window window = WindowManager.getInstance().suggestParentWindow(project);
        if (window != null) {
            window.toFront();
            if (stealFocusIfAllowed) window.requestFocus();
        }
    }
}
