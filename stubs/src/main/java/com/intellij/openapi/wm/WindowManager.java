// Stand-in for the IntelliJ Platform's WindowManager: the windows of open projects (Swing's own windows here).
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

public abstract class WindowManager {
    public static @NotNull WindowManager getInstance() {
        return ApplicationManager.getApplication().getService(Impl.class);
    }

    public abstract @Nullable Window suggestParentWindow(@Nullable Project project);

    @Service(Service.Level.APP)
    public static final class Impl extends WindowManager {
        /** The focused window, else the first visible frame. */
        @Override
        public @Nullable Window suggestParentWindow(@Nullable Project project) {
            // The project argument is ignored here, unlike the IntelliJ Platform, which prefers
            // the frame of the given project.
            Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            if (active != null) return active;
            for (Frame frame : Frame.getFrames()) {
                if (frame.isVisible()) return frame;
            }
            return null;
        }
    }
}
